/*
 * Shows a web game portal in a WebView and steers its link clicks: links containing "shareInfo"
 * open a share sheet, links containing ".apk" become DownloadManager downloads, and all other
 * links load in the same view. For an .apk link, a worker thread builds a Bundle with the URL and
 * file name and posts it to the static mHandler. On the main thread the handler either downloads
 * at once on Wi-Fi or first asks the user to confirm. A page's file-chooser request is parked in
 * mUploadMessage until onActivityResult hands back the picked image.
 */
package game.sythfxy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.igexin.sdk.PushManager;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

public class main extends Activity {



	/**
	 * The only WebView; init must assign it before onCreate loads the start page or onKeyDown
	 * reads it.
	 */
	WebView wv;
	/**
	 * Overwritten with the decoded URL on every intercepted navigation, and again by the handler
	 * from the message bundle; the dialog's confirm button reads the field, not the bundle.
	 */
	private String apkUrl;
	private String apkname;

	/**
	 * Holds this activity as the Context for the handler's dialog and for isWifi on the worker
	 * thread.
	 */
	private main activity;
	/**
	 * Message codes compared against msg.what in handleMessage: 1 downloads at once, 2 asks first.
	 */
	public final static int HANDLER_DOWNLOAD = 1;
	public final static int HANDLER_ASK_DOWNLOAD = 2;

	/**
	 * Request code that onActivityResult matches to know the result belongs to the file chooser.
	 */
	private static final int FILECHOOSER_RESULTCODE = 1;
	/**
	 * Pending upload callback from the page; it is non-null only between openFileChooser and the
	 * matching onActivityResult.
	 */
	ValueCallback<Uri> mUploadMessage = null;
	private static final int KITKAT_RESULTCODE = 2;

	float off_x_start = 0;
	float off_x_end = 0;

	GestureDetector detector;
	Uri originalUri;


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		init();
		activity = this;
		loadurl(wv, "http://www.m.game-portal.example/wap/game");

		downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

		// Created in onCreate, so messages from the download thread are handled on the main
		// thread, where dialogs and Toasts may be shown.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg != null) {
					if (msg.what == HANDLER_ASK_DOWNLOAD) {
						Bundle bs = msg.getData();
						apkUrl = bs.getString("url");
						apkname = bs.getString("apkname");

						AlertDialog.Builder ad1 = new AlertDialog.Builder(activity);
						ad1.setMessage("当前非wifi环境.您确定下载?");
						ad1.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialoginterface, int i) {

							}
						}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialoginterface, int i) {
								System.out.println("download apkurl=" + apkUrl + ",,,,,,,," + "apkname=" + apkname);
								Download(apkUrl, apkname);
							}

						}).show();
					} else if (msg.what == HANDLER_DOWNLOAD) {
						Bundle bs = msg.getData();
						apkUrl = bs.getString("url");
						apkname = bs.getString("apkname");
						System.out.println("download apkurl=" + apkUrl + ",,,,,,,," + "apkname=" + apkname);
						Download(apkUrl, apkname);
					}
				}
			}
		};




		PushManager.getInstance().initialize(this.getApplicationContext());
		TCAgent.onPageStart(this, "star");

	}
	public void init(){
		wv = findViewById(R.id.wv);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		wv.getSettings().setBlockNetworkImage(false);
		wv.setDownloadListener(new MyWebViewDownLoadListener());
		wv.setWebViewClient(new WebViewClient(){
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				System.out.println("shareshareurl="+url);

				String _url ="";
				try {
					// If decoding fails, _url stays empty, so neither test matches and the raw url
					// is loaded.
					_url = URLDecoder.decode(url, "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				apkUrl = _url;
				if(_url != null && _url.contains("shareInfo")){
					// Expects at least five parts and ignores part 0; for example
					// "x|Title|Body|img|link" gives title "Title", text "Body", image "img" and
					// link "link". Fewer parts throw ArrayIndexOutOfBoundsException.
					String[] shareFields = _url.split("\\|");
					sharetitle = shareFields[1];
					sharecontent = shareFields[2];
					shareimg = shareFields[3];
					shareurl = shareFields[4];
					showShare();
				}else if(_url != null && _url.contains(".apk")){  
					System.out.println("download apkUrl 1111111="+apkUrl);
					new Thread(){
						public void run() {
							super.run();
							System.out.println("download apkUrl ssssss");
							// The file name is the last path segment, e.g. ".../files/game.apk"
							// gives "game.apk".
							String[] urlParts = apkUrl.split("/");
							System.out.println("download apkUrl star="+apkUrl+",,,size="+urlParts.length);
							Bundle b = new Bundle();
							b.putString("url", apkUrl);
							b.putString("apkname",urlParts[urlParts.length-1]);
							// The network check runs here, off the main thread; its result only
							// picks the message code.
							if(isWifi(activity)){
								Message msg = new Message();
								msg.what = HANDLER_DOWNLOAD;
								msg.setData(b);
								mHandler.sendMessage(msg);
							}else{
								Message msg = new Message();
								msg.what = HANDLER_ASK_DOWNLOAD;
								msg.setData(b);
								mHandler.sendMessage(msg);
							}
						};

					}.start();
				}else{
					loadurl(view, url);
				}
				// Every branch returns true so the WebView never navigates on its own; the else
				// branch loads the URL explicitly.
				return true;
			}
		});
		// Wraps a plain WebChromeClient; the three-argument openFileChooser limits the picker to
		// images.
		WebChromeClient chromeClient = new TestWebChromeClient(new WebChromeClient()){

			// 让网页选择一张图片上传
			public void openFileChooser( ValueCallback<Uri> uploadMsg, String acceptType,  String capture) {  
				mUploadMessage = uploadMsg;  
				Intent i = new Intent( Intent.ACTION_GET_CONTENT);  
				i.addCategory(Intent.CATEGORY_OPENABLE);  
				i.setType("image/*");  
				startActivityForResult( Intent.createChooser( i, "完成操作需要使用" ),  FILECHOOSER_RESULTCODE );  

			}  

		};

		// 17 以下的系统让网页用反射调用这个对象的全部方法,只在 17 起加上
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			wv.addJavascriptInterface(chromeClient, "jsi");


		// Lets the page read file: and content: URIs, such as the image returned by the chooser.
		wv.getSettings().setAllowFileAccess(true);
		wv.getSettings().setAllowContentAccess(true);
		wv.setWebChromeClient(chromeClient);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent intent) {


		if(requestCode == FILECHOOSER_RESULTCODE ){  
			if (null == mUploadMessage)  
				return;  
			System.out.println("jieshou null != mUploadMessage");
			// A cancelled or empty pick yields null, which is still passed on so the page's
			// pending request is released.
			Uri result = intent == null || resultCode != RESULT_OK ? null: intent.getData();  
			if (result != null) {  
				System.out.println("jieshou result!=null");
				mUploadMessage.onReceiveValue(result);  
			} else {  
				mUploadMessage.onReceiveValue(null);  
			}  
			// Cleared so that a repeated result with the same code returns early instead of
			// calling a used callback.
			mUploadMessage = null;  
		}  
		System.out.println("jieshou 接受结果 =requestCode="+requestCode);
		super.onActivityResult(requestCode, resultCode, intent);  
	}  



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("shareshare onKeyDown");
		// Back first walks the WebView history; only when there is none does it offer to exit.
		if (keyCode == KeyEvent.KEYCODE_BACK&&wv.canGoBack()) {
			wv.goBack();
			return true;
		}else if(keyCode == KeyEvent.KEYCODE_BACK){

			ConfirmExit();
			return true;
		}
		return super.onKeyDown(keyCode, event); 

	}
	/**
	 * Only "是" finishes the activity; "取消" just closes the dialog.
	 */
	public void ConfirmExit(){   
		AlertDialog.Builder ad = new AlertDialog.Builder(this);   
		ad.setTitle("退出");   
		ad.setMessage("是否退出软件?");   
		ad.setPositiveButton("是", new DialogInterface.OnClickListener() {   

			public void onClick(DialogInterface dialog, int i) { 
				finish();

			}   
		});   
		ad.setNegativeButton("取消",new DialogInterface.OnClickListener() {   
			public void onClick(DialogInterface dialog, int i) {   


			}   
		});   
		ad.show();
	}   


	public void loadurl(WebView view,String url){
		view.loadUrl(url);
	}

	/**
	 * Handles downloads the WebView starts itself, not intercepted clicks, by handing the URL to
	 * an ACTION_VIEW handler.
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {  
		@Override  
		public void onDownloadStart(String url, String userAgent,  
				String contentDisposition, String mimetype,  
				long contentLength) {  
			Uri uri = Uri.parse(url);  
			Intent intent  = new Intent(Intent.ACTION_VIEW, uri);  
			startActivity(intent);  
		}  
	}  


	private void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize(); 
		oks.setTitleUrl(shareurl);
		oks.setTitle(sharetitle);
		oks.setText(sharecontent);
		oks.setImageUrl(shareimg);
		oks.setUrl(shareurl);
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl(shareurl);
		// 启动分享GUI
		oks.show(this);
	}
	public void copyonclick(View v){

	}



	//开始下载的方法
	public void Download(String apkUrl,String apkname){

		Toast.makeText(this, apkname+"已经开始下载!",Toast.LENGTH_SHORT).show();
		// Same target as setDestinationInExternalPublicDir below, so any earlier file of that name
		// is deleted before the new request is queued.
		String str ="/Download/"+apkname;
		String filename = Environment.getExternalStorageDirectory()+str;

		File file = new File(filename);
		if(file.exists()){
			System.out.println("下载ing  文件存在="+filename);
			if (file.isFile()) {
				file.delete();
				System.out.println("下载ing  删除="+filename);
			}
		}else{
			System.out.println("下载ing  文件不存在="+filename);
		}

		DownloadManager.Request request=new DownloadManager.Request(Uri.parse(apkUrl));  
		// Mobile and Wi-Fi are both allowed because the Wi-Fi check was already done, but roaming
		// is refused.
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE|DownloadManager.Request.NETWORK_WIFI);  
		request.setAllowedOverRoaming(false);  
		//设置文件类型  
		MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();  
		// The type comes from the URL extension, e.g. "apk" maps to the package archive type; if
		// the extension is unknown, the result is null.
		String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(apkUrl));  
		request.setMimeType(mimeString);  
		//在通知栏中显示  
		int level = Build.VERSION.SDK_INT;
		if(level >= Build.VERSION_CODES.HONEYCOMB){
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);  
			// This second call replaces the first, so the notification stays visible after the
			// download completes.
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);  
		}
		request.setVisibleInDownloadsUi(true);  
		//sdcard的目录下的download文件夹  
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, apkname );  
		//将下载请求加入下载队列  
		request.setTitle(apkname);
		long id = downloadManager.enqueue(request);

		// On releases below Honeycomb, the queue id is stored with the file name in the
		// application's shared map.
		if(level < Build.VERSION_CODES.HONEYCOMB){
			MYApplication logic = (MYApplication)getApplication();
			HashMap<Long, String> hs= logic.getDownfilehashMap();
			hs.put(id,apkname);
			logic.setDownfilehashMap(hs);
			System.out.println("下载ing id="+id+",apkname= "+apkname+"size="+hs.size());
		}

	}



	/**
	 * Returns false when there is no active network, and when the active one is not Wi-Fi.
	 */
	public static boolean isWifi(Context mContext) {  
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext  
				.getSystemService(Context.CONNECTIVITY_SERVICE);  
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();  
		if (activeNetInfo != null  
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {  
			return true;  
		}  
		return false;  
	}

	/**
	 * Fetched in onCreate and used only by Download.
	 */
	private DownloadManager downloadManager;
	/**
	 * Share fields set from the split link just before showShare reads them.
	 */
	String shareimg;
	String sharecontent;
	String sharetitle;
	String shareurl;

	/**
	 * Ends the share SDK session and the analytics page opened in onCreate.
	 */
	@Override
	public void onDestroy() {
		ShareSDK.stopSDK(this);
		TCAgent.onPageEnd(this, "star");
		super.onDestroy();
		System.out.println("onDestroy ");

		
	}
	
	/**
	 * Static so the download thread can reach it; assigned in onCreate.
	 */
	public static Handler mHandler;
	ProgressDialog pd;

	/**
	 * Paired with onPause so the analytics SDK can track time spent in the foreground.
	 */
	@Override
	public void onResume() {
		super.onResume();
		TCAgent.onResume(this);
	}


	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}

}
