/*
 * Hosts a WebView and a loading overlay from an inflated section layout, and sets the WebView up
 * with JavaScript, the "yzplay" bridge and its own chrome and page clients. Pages are loaded
 * through loadUrl, which first sets stored cookies for URLs that UrlUtil.isYZCUrl accepts; every
 * later WebView call is posted to the main looper. When a community page finishes, pageInit() and
 * a script stored per identifier in the "page" preferences run; other pages just drop the overlay,
 * and error assets get an error text injected. Link taps are sorted by hit-test type and may start
 * a PageActivity or SearchActivity. setIdentifier must be called before pages load, because the
 * callbacks read identifier.
 */
package com.elvano.yzplaysdk.customview.section;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.elvano.yzplaysdk.customview.loading.LoadingViewYz;
import com.elvano.yzplaysdk.customview.page.Page;
import com.elvano.yzplaysdk.js.JSClient;
import com.elvano.yzplaysdk.util.ImageUtil;
import com.elvano.yzplaysdk.util.LogUtil;
import com.elvano.yzplaysdk.util.ResUtil;
import com.elvano.yzplaysdk.util.SPUtil;
import com.elvano.yzplaysdk.util.UrlUtil;
import com.elvano.yzplaysdk.view.PageActivity;
import com.elvano.yzplaysdk.view.SearchActivity;

import java.lang.reflect.Method;

public class WebViewAgent extends RelativeLayout
{
    private WebView webview;
    private ViewGroup loadingView;
    private LoadingViewYz loadView;
	/**
	 * Page key: "openlink" turns off title updates and the init scripts, and it also keys the
	 * script stored in the "page" preferences.
	 */
	private String identifier;
	/**
	 * Set by loadErrorPage(String); it is injected through setErrorText when an error asset
	 * finishes loading.
	 */
	private String errorMsg;
	private int pageId;
	/**
	 * Child positions inside the inflated root: the WebView is read from index 0 and the loading
	 * overlay from index 1.
	 */
	private  int webviewId = 0;
	private int loadingViewId = 1;
	/**
	 * Becomes true when an error asset finishes loading, and false again when any other page
	 * finishes.
	 */
	private boolean isError = false;
    /**
     * The URL that reload() loads again; nothing is reloaded while it is unset or empty.
     */
    private String pageUrl;
    /**
     * Call template; loadSocketJs inserts its arguments before the template's last ')'.
     */
    private String socketJsFunc;
    /**
     * Kept so that bridgeFor can re-add the same instance after a non-community page removed it.
     */
    private JSClient jsClient;

    public WebViewAgent(Context context)
	{
		super(context);
		init();
	}

    public WebViewAgent(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public WebViewAgent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs the script stored under the current identifier again, the same one onPageFinished runs
     * after pageInit().
     */
    public void refresh()
    {
        loadJs(SPUtil.init(getContext(), "page").getString(identifier, ""));
    }
	
	/**
	 * The order matters: initView reads the children that inflate adds, and setWebView needs the
	 * webview field that initView fills.
	 */
	private void init() {
		inflate(getContext(), ResUtil.getLayoutId(getContext(), "yzc_layout_section"), this);
        initView();
        setWebView();
	}

    /**
     * The superclass state is wrapped in a Bundle, so onRestoreInstanceState expects exactly such
     * a Bundle back.
     */
    @Override
    protected Parcelable onSaveInstanceState()
    {
        Bundle bundle = new Bundle();
        bundle.putParcelable("superState", super.onSaveInstanceState());
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state)
    {
        super.onRestoreInstanceState(((Bundle) state).getParcelable("superState"));
    }
    private void initView()
    {
        // inflate attached the layout under this view, so child 0 is taken as the layout's root.
        webview = (WebView) ((ViewGroup)getChildAt(0)).getChildAt(webviewId);
        loadingView = (ViewGroup) ((ViewGroup)getChildAt(0)).getChildAt(loadingViewId);
        loadView = (LoadingViewYz) loadingView.getChildAt(0);

        // Fresh IDs keep several instances in one hierarchy from sharing the IDs baked into the
        // layout.
        webview.setId(generateViewId());
        loadingView.setId(generateViewId());
    }

	
	// setup webview
	@SuppressLint("SetJavaScriptEnabled") 
	private void setWebView()
	{
		// The bridge starts out installed; before each load, bridgeFor adds or removes it
		// depending on the URL. The assignment inside the call also stores jsClient.
		webview.addJavascriptInterface(jsClient = new JSClient(WebViewAgent.this), "yzplay");
		
		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setSupportZoom(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setAllowFileAccess(true);
		settings.setDomStorageEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);

        settings.setSupportMultipleWindows(true);

        // Remote debugging of web contents is turned on only when the app is built debuggable.
        if (Build.VERSION.SDK_INT >= 19) {
            ApplicationInfo appInfo = getContext().getApplicationInfo();
            if (0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE)
                    ) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		
		// Below KitKat, automatic image loading stays off until onPageFinished switches it on, so
		// the page can finish before its images load.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	         settings.setLoadsImagesAutomatically(true);
		    } else {
		         settings.setLoadsImagesAutomatically(false);
		    }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
		
		settings.setRenderPriority(WebSettings.RenderPriority.LOW);
		// Enables file access again through reflection on API 16 and above. getMethod throws
		// rather than returning null, so a missing method ends in the catch block, which only
		// prints the trace.
		try{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			{
				Class<?> clazz = webview.getSettings().getClass();
				Method method = clazz.getMethod("setAllowFileAccess", new Class[] {boolean.class });
				if (method != null) {
					method.invoke(webview.getSettings(), true);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		webview.setWebChromeClient(new WebChromeClient(){

            // Copies the document title to the enclosing Page, found as the grandparent, but only
            // for community URLs outside "openlink". Titles starting with "http" are skipped so
            // that a raw URL is never shown as the title.
            @Override
		    public void onReceivedTitle(WebView wv, String title)
		    {
                //如果打开链接，不做改变标题
		        if(!identifier.equals("openlink"))
		        {
		           if(UrlUtil.isYZCUrl(wv.getUrl()))
                   {
                       if(getParent().getParent() instanceof Page)
                       {
                           Page page = (Page) getParent().getParent();
                           if(!title.startsWith("http") && !title.startsWith("https"))
                               page.setTitleText(title);
                       }
                   }
		        }
		    }
	
		    // Because multiple windows are enabled, window.open and target=_blank links arrive
		    // here. The new WebView goes back through the transport message and never loads
		    // anything itself: its first URL is handed to chooseOpenNewPage, which starts an
		    // activity or reloads.
		    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

                LogUtil.d("webviewagent - onCreateWindow()");
                WebView newWebView = new WebView(view.getContext());

                newWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {

                        chooseOpenNewPage(view, url);

                        return true;
                    }
                });

                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                return true;
            }

            // Js启动上传本地文件
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams)
            {
                LogUtil.d("webview-interf-onShowFileChooser");
                Intent intent = null;

                // FileChooserParams.createIntent is used only above API 21; on API 21 itself the
                // code falls back to an image-only ACTION_GET_CONTENT picker.
                if (Build.VERSION.SDK_INT > 21) {
                    intent = fileChooserParams.createIntent();
                } else {
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/*");
                }

                // The chooser is handled only inside a Page hosted by PageActivity. The activity
                // keeps filePathCallback so it can deliver the picked URIs when
                // FILE_CHOOSER_RESULT_CODE comes back. Anywhere else the superclass default is
                // used.
                if(getParent().getParent() instanceof Page && getContext() instanceof PageActivity)
                {
                    if (intent != null) {
                        ((Activity) getContext()).startActivityForResult(Intent.createChooser(intent, "Image Chooser"), PageActivity.FILE_CHOOSER_RESULT_CODE);
                    }
                    ((PageActivity) getContext()).setJsUploader(filePathCallback);
                    return true;
                }

                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            }

		});
		
		webview.setWebViewClient(new WebViewClient(){
			
			// Returning true means the WebView never follows a navigation on its own;
			// onShouldOverrideUrlLoading decides whether to open a page, dial, or load in place.
			public boolean 	shouldOverrideUrlLoading(final WebView view, final String url)
			{
			    LogUtil.d("onShouldOverrideUrlLoading method has been called !" + " --1");
			    LogUtil.d("webviewagent - shouldOverrideUrlLoading, url = " + url);

                onShouldOverrideUrlLoading(view, url);
                return true;
			}
			
			public void onPageFinished(WebView view, final String url)
			{
                LogUtil.d("webviewagent onPageFinished, url = " + url);

				LogUtil.d("webviewagent webview onPageFinished");
				LogUtil.d("webviewagent loadurl = "+url);
                // Error assets are recognised by their file name; loadErrorPage loads
                // error_net.html.
                if(!url.endsWith("error_net.html") && !url.endsWith("error.html") && !url.endsWith("error_load.html"))
                {
                    isError = false;
                    if(!view.getSettings().getLoadsImagesAutomatically())
                        view.getSettings().setLoadsImagesAutomatically(true);

                    // For community pages the loading overlay is not removed here; pageInit() runs
                    // first and then the stored per-identifier script. Non-community pages and
                    // "openlink" just drop the overlay.
                    if(UrlUtil.isYZCUrl(url) && !identifier.equalsIgnoreCase("openlink"))
                    {
                        LogUtil.d("page identifier = " + identifier);
                        loadJs("pageInit()");
                        LogUtil.d("javascript:pageInit(); webview load url : " + url + " page : " + webview.toString());

                        String jsFunc = SPUtil.init(getContext(), "page").getString(identifier, "");

                        loadJs(jsFunc);
                        LogUtil.d("jsFunc = " + jsFunc);
                    }
                    else
                    {
                        removeLoadingView();
                    }
				}
				else
				{
                    isError = true;
                    if (!TextUtils.isEmpty(errorMsg))
                    {
                        LogUtil.d("setErrorText('"+errorMsg+"')");
                        // escape the message so it stays inside the JS string literal
                        String safeMsg = errorMsg.replace("\\", "\\\\").replace("'", "\\'")
                                .replace("\n", "\\n").replace("\r", "\\r");
                        loadJs("setErrorText('"+safeMsg+"')");
                    }
                }

			}

            public void onReceivedHttpError(
                    WebView view, WebResourceRequest request, WebResourceResponse errorResponse)
            {
                int statusCode = errorResponse.getStatusCode();
                LogUtil.d("webviewagent - statusCode = " + statusCode);
                super.onReceivedHttpError(view, request, errorResponse);
            }

            // Shows the bundled error asset and drops the overlay. Any message kept from an
            // earlier loadErrorPage(String) call is injected once that asset finishes.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                loadErrorPage();
                removeLoadingView();
            }
		});

		webview.setLayerType(View.LAYER_TYPE_NONE, null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

	}

    /**
     * Chooses by the hit-test type of the last touch, not by the URL. For link taps, only URLs
     * containing "PlayKey=" open something; other link URLs are consumed and nothing loads.
     * UNKNOWN_TYPE covers navigations with no tapped element, which load in place after the bridge
     * is updated.
     */
    private boolean onShouldOverrideUrlLoading(WebView view, String url)
    {
        LogUtil.d("webviewagent - HitTestResult 开始判断……");
        WebView.HitTestResult result = view.getHitTestResult();
        if (null == result)
            return false;
        int type = result.getType();
        switch (type)
        {
            //超链接 自治启动
            case WebView.HitTestResult.ANCHOR_TYPE:
            case WebView.HitTestResult.IMAGE_ANCHOR_TYPE:
            case WebView.HitTestResult.SRC_ANCHOR_TYPE:
            case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                LogUtil.d("webviewagent - HitTestResult 超链接！");

                if(isRedirectUrl(url))
                {
                    chooseOpenNewPage(view, url);
                }

                return true;
            case WebView.HitTestResult.PHONE_TYPE:
                //处理拨号
                LogUtil.d("webviewagent - HitTestResult 拨号！");

                // Dialling is started only when the agent sits inside a Page, using its Context as
                // the Activity.
                if(getParent().getParent() instanceof Page) {

                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));

                    ((Activity) getContext()).startActivity(intent); //内部发起电话
                }

                return true;
            case WebView.HitTestResult.UNKNOWN_TYPE:
                //重定向
                LogUtil.d("webviewagent - HitTestResult 重定向！");
                bridgeFor(url);
                view.loadUrl(url);
                return true;
            default:
                return true;
        }
    }

    /**
     * Compares the URL with the enclosing Page's own URL: the same URL reloads this agent, and a
     * different one opens a new activity. Outside a Page nothing happens.
     */
    private void chooseOpenNewPage(WebView view, String url)
    {
        if(getParent().getParent() instanceof Page) {

            LogUtil.d("xxx000 === getParent().getParent() is instanceof Page");

            String currentUrl = ((Page) getParent().getParent()).getUrl();
            LogUtil.d("xxx000 === currentUrl = " + currentUrl + ", url = " + url);
            if (!currentUrl.equals(url)) {
                turnToOpenLink(url);
            } else {
                reload();
            }
        }
        else
        {
            LogUtil.d("xxx000 === getParent().getParent() is not! instanceof Page");
        }
    }

    /**
     * Derives the new page's identifier. For "…?PlayKey=search&x=1", the text after the last
     * "PlayKey=" is "search&x=1", which is cut at '&' to "search" and opens SearchActivity.
     * Non-community URLs get "WebChain". Without "PlayKey=", lastIndexOf returns -1, so the
     * substring starts at index 7.
     */
    private void turnToOpenLink(String url)
    {
        String identifier;

        if(!UrlUtil.isYZCUrl(url))
            identifier = "WebChain";
        else {
            String trimmedUrl = url.trim();
            identifier = trimmedUrl.substring(trimmedUrl.lastIndexOf("PlayKey=") + 8);
            int index = identifier.indexOf("&");
            if(index >= 0)
                identifier = identifier.substring(0, index);
        }

        Intent intent = new Intent();
        intent.putExtra("url", url);
        intent.putExtra("identifier", identifier);
        intent.putExtra("style", 0);
        LogUtil.d("超链接打开新页面，identifier = " + identifier);
        if(identifier.equalsIgnoreCase("search"))
        {
            intent.setClass(getContext(), SearchActivity.class);
        }
        else
        {
            intent.setClass(getContext(), PageActivity.class);
        }

        ((Activity)getContext()).startActivityForResult(intent, 2);
    }

    /**
     * A null url or a null webview is ignored. Cookies are written at once on the calling thread,
     * while the bridge update and the load are posted to the main thread.
     */
    public void loadUrl(final String url)
    {
        if (webview != null && url != null)
        {
            if(UrlUtil.isYZCUrl(url))
                setCookie(url);

            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                	LogUtil.d("webviewagent load url = " + url);
                    bridgeFor(url);
                    webview.loadUrl(url);
                }
            });
        }
    }

    /** Only the community's own pages get the bridge; a change takes effect with the load that follows. */
    private void bridgeFor(String url)
    {
        // Both callers run this right before webview.loadUrl, so the bridge state matches the page
        // about to load.
        if (UrlUtil.isYZCUrl(url))
            webview.addJavascriptInterface(jsClient, "yzplay");
        else
            webview.removeJavascriptInterface("yzplay");
    }

    private  boolean isRedirectUrl(String url)
    {
        // matches() needs the whole string to match, so the (.)* on both sides make this true for
        // any "PlayKey=" without a line break around it.
        if(url.matches("(.)*PlayKey=(.)*"))
        {
            LogUtil.d("redirect-- is redirect url.");
            return true;
        }
        else
        {
            LogUtil.d("redirect-- is not! redirect url.");


            return false;
        }

    }

    /**
     * Splits the stored cookie string at ';' and sets each entry for the fixed domain with path
     * "/". For example, "a=1;b=2;" is trimmed to "a=1;b=2", then "a=1" is set at i=3 and "b=2" at
     * the last index. Spaces after a ';' stay at the front of the next entry.
     */
    private void setCookie(String url)
    {
        if (Build.VERSION.SDK_INT <  Build.VERSION_CODES.LOLLIPOP) {
            //noinspection deprecation
            CookieSyncManager.createInstance(getContext());
        }
        CookieManager cookieManager = CookieManager.getInstance();

        String cookie = SPUtil.init(getContext(), "main").getString("yzplay_cookie", "");

        if (cookie.endsWith(";")){
            cookie = cookie.substring(0, cookie.length() - 1);
        }
        if (cookie.startsWith(";")) {
            cookie = cookie.substring(1, cookie.length());
        }
        int begin = 0;
        for(int i = 0; i < cookie.length(); i++) {
            if (cookie.charAt(i) == ';' || i == cookie.length()-1) {
                // the last entry has no trailing ';', so its final character is included
                int end = cookie.charAt(i) == ';' ? i : i + 1;
                String str = cookie.substring(begin, end);
                String value = str + "; domain=.gamesdk.example; path=/";
                cookieManager.setCookie(".gamesdk.example", value);
                begin = i+1;
            }
        }
    }
	/**
	 * ImageUtil sets the image as the background of the overlay container, even after
	 * removeLoadingView has detached it.
	 */
	public void setLoadingBackground(String imageUrl)
	{
		ImageUtil.setBackground(loadingView, imageUrl);
	}
    /**
     * Posts a second time: loadUrl queues its own load, so the title below is set from the current
     * page before the reload runs. The grandparent must be a Page; titles that look like URLs,
     * file names or "document…" are replaced with an empty string.
     */
    public void reload()
    {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if(!TextUtils.isEmpty(pageUrl)) {
                    loadUrl(pageUrl);
                }

                Page page = (Page) getParent().getParent();
                String title = webview.getTitle();
                title = (title.startsWith("document") || title.startsWith("http") || title.startsWith("https")
                        || title.endsWith("html") || title.endsWith("htm"))?"":title;
                page.setTitleText(title);
            }
        });
    }

	/**
	 * Only stores the message; it is shown through setErrorText once the error asset reports
	 * finished.
	 */
	@SuppressLint("NewApi") 
	public void loadErrorPage(String errorMsg)
	{
		LogUtil.d("webviewagent load error page");
		this.errorMsg = errorMsg;
		loadErrorPage();
	}
	/**
	 * Always loads error_net.html, which onPageFinished recognises as an error page.
	 */
	public void loadErrorPage()
	{
		Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
            	webview.loadUrl("file:///android_asset/errorHTML/error_net.html");
            }
        });
	}
	public WebView getWebview()
	{
		return webview;
	}
	
	/**
	 * Stops the overlay animation and detaches the overlay from the root on the main thread, so
	 * later calls leave the WebView uncovered.
	 */
	public void removeLoadingView()
	{
		Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
            	loadView.clearAnim();
            	((ViewGroup)getChildAt(0)).removeView(loadingView);
            }
        });
	}
	/**
	 * Runs cmd as a javascript: URL on the main thread without changing it, so callers must build
	 * valid script; exceptions are only printed.
	 */
	public void loadJs(final String cmd)
	{
		Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
            	try
            	{
            		LogUtil.d("webviewagent load js = " + cmd );
                    webview.loadUrl("javascript:" + cmd);
                    LogUtil.d("webviewagent load js = " + cmd + " success finished !");
            	}
            	catch(Exception e)
            	{
            		e.printStackTrace();
            	}
            	
            }
        });
	}
	/**
	 * Must be set before any page callback runs; onReceivedTitle and onPageFinished call methods
	 * on it directly.
	 */
	public void setIdentifier(String identifier)
	{
		this.identifier = identifier;
	}
	
	public String getIdentifier()
	{
		return identifier;
	}
	public void setPageId(int id)
	{
		pageId = id;
	}
	public int getPageId()
	{
		return pageId;
	}
	public void setIsError(boolean isError)
	{
		this.isError = isError;
	}
	public boolean getIsError()
	{
		return isError;
	}
    public void setPageUrl(String url)
    {
        this.pageUrl = url;
    }
    public void setSocketJs(String js)
    {
        this.socketJsFunc = js;
    }
    /**
     * Inserts params before the template's last ')', so "onSocket()" with "'x'" becomes
     * "onSocket('x')". setSocketJs must have supplied a template that contains a ')'.
     */
    public void loadSocketJs(String params)
    {
        String js = socketJsFunc;
        int lastIndex = socketJsFunc.lastIndexOf(")");
        js = js.substring(0, lastIndex)+params+js.substring(lastIndex);
        loadJs(js);
    }
	/**
	 * Destroys only the WebView; this layout and its overlay stay attached.
	 */
	public void destroy()
	{
		webview.destroy();
	}

}
