/*
 * Runs a main web view that shows a bundled section page and remote content, and a second web view
 * that shows an advertising page which grows to full size when tapped through. The two
 * WebViewClient inner classes drive this. Page-start events open a shared, cancellable progress
 * dialog held in _pd, and a finished page in either view dismisses it. Three flags tie the views
 * together: _publiActiva marks the expanded ad, _cargarLoading arms the dialog for the next main
 * page start, and _cargarNuevaPubli reloads the ad on every second remote page. The back key and
 * menu handlers collapse the ad and go back, while load errors and lost connectivity send the main
 * view to bundled error or index pages.
 */
package tube.BarbieTube;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

public class BarbieTubeActivity extends Activity 
{	
	Button _btnMenu;
	Button _btnShare;
	
	WebView _web;
	WebView _webPubli;
	
	/**
	 * Shared by both clients, where null means no dialog is showing. Each page-start handler
	 * creates a dialog only when this is null, so at most one exists at a time.
	 */
	ProgressDialog _pd = null;
	
	/**
	 * True while the ad view is expanded to full size and the main view is hidden. The ad client
	 * sets it, and only PublicidadVolverEstadoInicial clears it.
	 */
	boolean _publiActiva = false;
	
	/**
	 * When false, the main client's next page start opens no dialog. That handler sets it back to
	 * true after the check, so a false value covers a single start.
	 */
	boolean _cargarLoading = true;
	
	/**
	 * Flips on each call to AsignarNuevaPubli, so the ad page is reloaded on every second remote
	 * page.
	 */
	boolean _cargarNuevaPubli = false;
	
	String _urlPublicidad = "http://publisher.example/android/videos/barbietube/publicidad.html";
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.main);
        
        _btnMenu = (Button) findViewById(R.id.ButtonMenu);
        
        _btnMenu.setOnClickListener(new OnClickListener() 
        { 
        	  public void onClick(View v) 
        	  { 
    		      try
    		      {
    		    	// Disarms the dialog for the start of the bundled section page.
    		    	_cargarLoading = false;
    		    	
        	    	_web.loadUrl("file:///android_asset/sections.html");
    		      }
    		      catch (Exception ex) {}
        	  } 
        }); 
        
        _btnShare = (Button) findViewById(R.id.ButtonShare);
        
        _btnShare.setOnClickListener(new OnClickListener() 
        { 
        	  public void onClick(View v) 
        	  { 
        		try
        		{
        			BotonShare();
        		}
        		catch (Exception ex) {}
        	  } 
        }); 
        
        // Hacemos referencias a las vistas
        _web = (WebView) findViewById(R.id.webview01);
        
        // Indicamos el WebViewClient que controlar el flujo de la navegación
        _web.setWebViewClient(new myWebClient());
            
        _web.getSettings().setPluginsEnabled(true);
        
        _web.getSettings().setJavaScriptEnabled(true);
        
        _web.setHorizontalScrollBarEnabled(false);
        
        // Every request from the main view sends this fixed mobile user agent instead of the
        // WebView default.
        _web.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 2.0; en-us; Droid Build/ESD20) AppleWebKit/530.17 (KHTML, like Gecko) Version/4.0 Mobile Safari/530.17");
        
        _web.getSettings().setDomStorageEnabled(true);
        
        _web.getSettings().setSavePassword(false);
        
        _web.getSettings().setSaveFormData(false);
        
        // Clearing the flag keeps the first page start from opening a dialog.
        _cargarLoading = false;
        
        _web.loadUrl("file:///android_asset/sections.html");
        
        _webPubli = (WebView) findViewById(R.id.webview02);
        
        // The ad view has its own client, so its navigation never triggers the main view's YouTube
        // hand-off or error redirects.
        _webPubli.setWebViewClient(new myWebClientPublicidad());
        
        _webPubli.getSettings().setJavaScriptEnabled(true);
        
        _webPubli.setHorizontalScrollBarEnabled(false);
        
        _webPubli.setVerticalScrollBarEnabled(false);
        
        //Realizamos la petición a la url
        _webPubli.loadUrl(_urlPublicidad);
    }
    
    /**
     * Back is consumed only when the main view has history. While the ad is expanded, back does
     * not navigate; it only collapses the ad, so one press closes the ad and the next goes back.
     * With no history, default handling runs even if the ad is expanded.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)  
    { 
        try
        {
          if (keyCode == KeyEvent.KEYCODE_BACK && _web.canGoBack()) 
          {
    	    //si hay alguna publi desplegada no se retrocede
      	    if(_publiActiva == false)
      	    {
              _web.goBack();
      	    }
      	    
            PublicidadVolverEstadoInicial();
                	
            return true;
          } 
        } 
        catch (Exception ex) {}  
            
        return super.onKeyDown(keyCode, event);  
    }  
    
    /**
     * Restores the collapsed state: shows the main view, shrinks the ad view to zero height and
     * reloads the ad page. It does nothing when the ad is not expanded, so callers can invoke it
     * unconditionally.
     */
    public void PublicidadVolverEstadoInicial()
    {
    	try
    	{
    	  if(_publiActiva == true)
    	  {
    		_publiActiva = false;
    		
		    _web.setVisibility(View.VISIBLE);
		    
		    AjustarTamanoWebPublicidad();
		    
		    // This returns the ad view to the ad page after a tap-through. Its page start matches
		    // "publicidad", which keeps the main view visible.
		    _webPubli.loadUrl(_urlPublicidad);
    	  }
    	}
    	catch (Exception ex) {}
    }
    
	private void AjustarTamanoWebPublicidad()
	{
		try
		{
			ViewGroup.LayoutParams layoutParams = _webPubli.getLayoutParams();
		    
			// Zero height hides the ad view entirely. The ad client's tap-through sets
			// WRAP_CONTENT to show it again.
			layoutParams.height = 0;
			
		    _webPubli.setLayoutParams(layoutParams);
		}
		catch (Exception ex) {}
	}
    
    /**
     * Acts as a toggle: when the flag is false the call only sets it, and when true the call
     * reloads the ad and clears it. Example: over three remote pages the flag goes true, false
     * (reload), true, so only the second page reloads the ad.
     */
    private void AsignarNuevaPubli()
    {
    	if(_cargarNuevaPubli == true)
    	{
    		//cargar una nueva publicidad
    		_webPubli.loadUrl(_urlPublicidad);
    		_cargarNuevaPubli = false;
    	}
    	else
    	{
    		//se cargará una nueva la próxima vez
    		_cargarNuevaPubli = true;
    	}
    }

    
    /**
     * Collapses any expanded ad first, so the section page appears in a visible main view.
     */
    private void BotonHome()
    {
    	try
        {
    		//si hubiera una publi desplegada
    		PublicidadVolverEstadoInicial();
    		
    		_cargarLoading = false;
    		
    		_web.loadUrl("file:///android_asset/sections.html");
        }
        catch (Exception ex) {}
    }
    
    private void BotonGoogle()
    {
    	try
    	{
    		Intent intent = new Intent(Intent.ACTION_VIEW);
			
			intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Example+Apps"));
			
			startActivity(intent);
    	}
        catch (Exception ex) {}
    }

    /**
     * Opens the system chooser with a plain-text message holding the app's store link.
     */
    private void BotonShare()
	{
		try
		{
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			
			sharingIntent.setType("text/plain");
			
			sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=tube.BarbieTube");
			
			startActivity(Intent.createChooser(sharingIntent, "Share with"));
			
		}
		catch (Exception ex) {}
	}
    
	@Override    
    public boolean onCreateOptionsMenu(Menu menu) 
	{    
        MenuInflater inflater = getMenuInflater();      
        inflater.inflate(R.menu.menu_abajo, menu);      
        
        return true;    
    }    
    
    @Override    
    public boolean onOptionsItemSelected(MenuItem item) 
    {    
    	// Only the three items from menu_abajo are handled here. Any other id goes to the
    	// superclass, and its result is returned.
    	boolean operacionCorrecta;
    	
        // Handle item selection      
        switch (item.getItemId()) 
        {      
	        case R.id.home:       
	        	BotonHome();
	            operacionCorrecta = true; 
	            break;    
	        case R.id.quit:
	        	this.finish();
	        	operacionCorrecta = true; 
	        	break;
	        case R.id.google:
	        	BotonGoogle();
	        	operacionCorrecta = true; 
	        	break;
	        default:    
	        	operacionCorrecta = super.onOptionsItemSelected(item);    
        } 
        
        return operacionCorrecta;      
    }
    
    // retorna true si hay algún acceso a Internet
    public boolean exiteConexionInternet()
	{
		boolean operacionCorrecta;
		
		try
		{
		  ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);   
		  
		  NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();   
			
		  if (networkInfo != null && networkInfo.isConnectedOrConnecting()) 
		  {
		    operacionCorrecta = true;
		  }
		  else
		  {
			operacionCorrecta = false;
		  }
		}
		catch (Exception ex) 
		{ 
			operacionCorrecta = false;
		}
		
		return operacionCorrecta;
	}

    // WebViewClient de la web principal
    public class myWebClient extends WebViewClient
    {
      /**
       * Links containing "youtube" go to an external ACTION_VIEW intent, and returning true keeps
       * the WebView from loading them. Every other URL returns false and loads in place.
       */
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url)
      {
         boolean operacionCorrecta;
    	  
    	  
    	 if(url.contains("youtube"))
    	 {
    		 Intent iView = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    		 
    		 startActivity(iView);
    		 
    		 operacionCorrecta = true;
    	 }
    	 else
    	 {
    	   operacionCorrecta = false;
    	 }
    	
         return operacionCorrecta;
      }
      
      //finaliza la carga
      @Override
      public void onPageFinished(WebView view, String url) 
      {
    	super.onPageFinished(view, url);
    	  
        try
        {
          // Any finished page in the main view closes the shared dialog, whichever client opened
          // it.
          if(_pd != null)
          {
            if (_pd.isShowing()) 
            {
              _pd.dismiss();
              _pd = null;
            }  
          }
        }
        catch (Exception ex) { }
      }
      
      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
      {
    	  try
          {
    		// Every load error in the main view is replaced by the bundled error page, whose own
    		// start passes through onPageStarted.
    		_web.loadUrl("file:///android_asset/error.html");
          }
          catch (Exception ex) { }
      }
      
      
        
      //Comienza la carga de un fichero en la ventana
      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon)
      {    
    	  
        super.onPageStarted(view, url, favicon);
    	  
        try
        {
          // While a dialog is open, the whole handler is skipped, including the offline redirect
          // and the re-arming of _cargarLoading.
          if(_pd == null)
          {
    	    if(exiteConexionInternet()==true)
            {
    		  if(_cargarLoading==true)
    		  {
        	    // si carga de home cargar una nueva publi
      	        if(url.contains("http"))
      	        {
      	          AsignarNuevaPubli();
        	    	
        	      _pd = new ProgressDialog(BarbieTubeActivity.this);
            	  
        	      _pd.setMessage("Cargando. Espere por favor...");
            	  
        	      _pd.setCancelable(false);
            	  
        	      // Cancel closes the dialog, clears _pd so a later page start can open a new one,
        	      // and stops the main view's load.
        	      _pd.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancelar", new DialogInterface.OnClickListener() 
            	    {
        		      public void onClick(DialogInterface dialog, int which) 
        		      {
        		        _pd.dismiss();
        		        _pd = null;
        		        
        		        _web.stopLoading();
        		      }
        	      });
            	
        	      _pd.show();
            	  
      	        } // if(url.contains("http"))
      	      }//if(_cargarLoading==true)
            }// if(exiteConexionInternet()==true)
            else if(!url.equals("file:///android_asset/data/index.html"))
            {
           	  //indicar que no hay conexión a Internet
           	  Toast.makeText(BarbieTubeActivity .this, "No es posible establecer la conexión. Asegúrese de tener covertura.", Toast.LENGTH_LONG).show();
           	  
           	  _cargarLoading = false;
           	  
           	  // The equality check above means this load's own page start skips the redirect, so
           	  // it cannot repeat.
           	  _web.loadUrl("file:///android_asset/data/index.html");
            }
            
            // Re-arms the dialog for the next main page start after every pass through this
            // branch.
            _cargarLoading = true;
          } 
        }
        catch (Exception ex) { }
      } 
      
    }
    
    //WebViewClient para la carga de la Publicidad
    public class myWebClientPublicidad extends WebViewClient
    {
      //finaliza la carga
      @Override
      public void onPageFinished(WebView view, String url) 
      {
    	super.onPageFinished(view, url);
    	  
        try
        {
          // A finished ad page also closes the shared dialog, including one opened by the main
          // client.
          if(_pd != null)
          {
            if (_pd.isShowing()) 
            {
              _pd.dismiss();
              _pd = null;
            }  
          }
        }
        catch (Exception ex) { }
      }
      
      //Comienza la carga de un fichero en la ventana
      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon)
      {    
        super.onPageStarted(view, url, favicon);
    	  
        try
        {
          // The ad page's own URL contains "publicidad", so loading it only makes the main view
          // visible. Any other URL counts as a tap-through from the ad.
          if(url.contains("publicidad"))
          {
            //La carga de la publicidad hace visible la web normal
        	_web.setVisibility(View.VISIBLE);
          }
          else
          { 
    	    if(_pd == null)
    	    {
    		  if(exiteConexionInternet()==true)
              {
        	    // Marks the ad as expanded, so the back key collapses it instead of navigating,
        	    // then hides the main view behind it.
        	    _publiActiva = true;
    		    
    	        //Ocultar la web principal
    		    _web.setVisibility(View.INVISIBLE);
    		    
        	    //Mostrar la publicidad a tamaño completo
    		    ViewGroup.LayoutParams layoutParams = _webPubli.getLayoutParams();
    		    
    		    // WRAP_CONTENT lets the ad view size itself to its page, undoing the zero height
    		    // set by AjustarTamanoWebPublicidad.
    		    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    		    
    		    _webPubli.setLayoutParams(layoutParams);
    		    
        	    _pd = new ProgressDialog(BarbieTubeActivity .this);
        	    _pd.setMessage("Cargando. Espere por favor...");
        	    _pd.setCancelable(false);
        	
        	    _pd.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancelar", new DialogInterface.OnClickListener() 
        	    {
        	      public void onClick(DialogInterface dialog, int which) 
        	      {
        	        _pd.dismiss();
        	        _pd = null;
        		
        	        _web.stopLoading();
        	      }
        	    });
        	
        	    _pd.show();
              }
              else
              {
               	  //indicar que no hay conexión a Internet
            	  Toast.makeText(BarbieTubeActivity .this, "No es posible establecer la conexión. Asegúrese de tener covertura.", Toast.LENGTH_LONG).show();
            	  
            	  // An offline tap-through leaves the ad collapsed and sends the main view to the
            	  // bundled index page, with the dialog disarmed for that start.
            	  _cargarLoading = false;
            	  
            	  _web.loadUrl("file:///android_asset/data/index.html");
              }
            } 
          }
        }
        catch (Exception ex) { }
      } 
    }

}
