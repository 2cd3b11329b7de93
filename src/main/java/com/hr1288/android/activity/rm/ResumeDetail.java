/*
 * Shows one resume as a list of sections, each with a filled-in or not-filled-in marker. From here
 * the user can open each section's editor, edit the resume name and keyword summary, preview the
 * resume or open its QR screen, and change the account's head image. onCreate loads the layout,
 * reads the resume's guid, name and type from the launching intent, and starts loading the head
 * image; onResume refreshes the markers each time the screen comes back. Every service call runs
 * on a new worker thread through Caller against Resume.asmx, and results reach the views only
 * through runOnUiThread. rmid, rmname, rmkey, rmtype and isLoadHead are shared between the UI
 * thread and these workers.
 */
package com.hr1288.android.activity.rm;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hr1288.android.HrApplication;
import com.hr1288.android.R;
import com.hr1288.android.activity.GuidQRWriter;
import com.hr1288.android.activity.NavigateUrl;
import com.hr1288.android.activity.UmengActivity;
import com.hr1288.android.activity.cropimage.CropImage;
import com.hr1288.android.util.Base64;
import com.hr1288.android.util.Caller;
import com.hr1288.android.util.ProgressUtil;
import com.hr1288.android.util.SdcardUtil;
import com.hr1288.android.util.ToastUtil;
import com.hr1288.android.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ResumeDetail extends UmengActivity {
	int resumeid;
	/**
	 * Resume guid from the ResumeGuid extra, set in init; it is sent with every section screen and
	 * every resume service call.
	 */
	String rmid = "";
	String rmvid="";
	String rmname="";
	/**
	 * Cached keyword summary; an empty value makes setAbt fetch it first, and a server "0" is
	 * stored as empty, so such a resume is fetched again on each setAbt.
	 */
	String rmkey="";
	String resumeidstr = "";
	TextView title;
	TextView rm_myinfo_text,rm_eduex_text,rm_workex_text,rm_jobtar_text,rm_trainex_text,rm_addinfo_text,rm_abt_text;
	  LayoutInflater inflater;
	  ImageView headimage;
	  ProgressUtil progressUtil;
     ProgressBar  loadProgressBar;
     
	/**
	 * Reads the resume type into rmtype, which doScanRm and setQRWriter also use. For type "1",
	 * which doScanRm treats as an attachment resume, it hides the training, education, work and
	 * additional-info rows and their divider lines. It uses findViewById, so it must run after
	 * setContentView.
	 */
	public void initVisible(Intent intent){
		rmtype = intent.getStringExtra("ResuemType");
		if("1".equals(rmtype)){
			View rm_trainex_line = findViewById(R.id.rm_trainex_line);
			View rm_eduex_line = findViewById(R.id.rm_eduex_line);
			View rm_workex_line = findViewById(R.id.rm_workex_line);
			View rm_addinfo_line = findViewById(R.id.rm_addinfo_line);
			
			RelativeLayout rm_trainex_layout = (RelativeLayout)findViewById(R.id.rm_trainex_layout);
			RelativeLayout rm_eduex_layout = (RelativeLayout)findViewById(R.id.rm_eduex_layout);
			RelativeLayout rm_workex_layout = (RelativeLayout)findViewById(R.id.rm_workex_layout);
			RelativeLayout rm_addinfo_layout = (RelativeLayout)findViewById(R.id.rm_addinfo_layout);
			 
			rm_trainex_line.setVisibility(View.GONE);
			rm_eduex_line.setVisibility(View.GONE);
			rm_workex_line.setVisibility(View.GONE);
			rm_addinfo_line.setVisibility(View.GONE);
			
			rm_trainex_layout.setVisibility(View.GONE);
			rm_eduex_layout.setVisibility(View.GONE);
			rm_workex_layout.setVisibility(View.GONE);
			rm_addinfo_layout.setVisibility(View.GONE);
		}
		
	}
	
	 /**
	  * setContentView must come before init because init looks up views. progressUtil and
	  * loadProgressBar must be set before initHeadImage, because getHeadImage shows the bar at
	  * once.
	  */
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			  
			setContentView(R.layout.rm_detail);
			progressUtil  = new ProgressUtil(this);
		     loadProgressBar = (ProgressBar) this.findViewById(R.id.loadProgressBar);
			
			init();
			initHeadImage();
	}
	 
	/**
	 * Shows the rounded default image first, so the view is not empty while the real photo loads.
	 * A click opens the picker only when no load is in progress.
	 */
	public void initHeadImage(){
		headimage = (ImageView)findViewById(R.id.headimage);
		 Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.head_default);
		 bitmap = Utils.getRoundedCornerBitmap(bitmap);
	     headimage.setImageBitmap(bitmap);
		headimage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isLoadHead){
					ToastUtil.show(getApplicationContext(), "正在加载头像，请稍候...");
				}else{
					addPic();
				}
			}
		}); 
		getHeadImage();
	}
	
/**
 * 得到头像图片
 */
	boolean isLoadHead = false;
	/**
	 * Asks GetPhotoBase64Str for the photo of HrApplication.userid (the account, not the resume);
	 * the reply is either a base64 image or a status code. On success it decodes and rounds the
	 * image on this worker thread, so the UI thread only sets the bitmap.
	 */
	public void getHeadImage(){
		isLoadHead = true;
		loadProgressBar.setVisibility(View.VISIBLE);
	  	
		new Thread(){
			public void run() {
				try {
					// Gives this new worker thread a Looper, so helpers that create a Handler or
					// Toast on it do not throw; each thread here is fresh, so prepare runs only
					// once per thread.
					Looper.prepare();
					
					List<NameValuePair> ps  = new ArrayList<NameValuePair>();  
					ps.add(new BasicNameValuePair("AccountGuid",HrApplication.userid));
					
					String datas = Caller.doSoap(ResumeDetail.this, ps, "Resume.asmx", "GetPhotoBase64Str ");
					// Cleared as soon as the call returns, before decoding, so clicks on the image
					// open the picker again from here on.
					isLoadHead = false;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadProgressBar.setVisibility(View.GONE);
						}
					});
					if(datas!=null&&!"-1".equals(datas)&&!"0".equals(datas)){//-1出错，0为没有头像
						  byte[] bts = Base64.decode(datas);
						  final Bitmap bitmap2 = Utils.getRoundedCornerBitmap(BitmapFactory.decodeByteArray(bts, 0, bts.length));
						  runOnUiThread(new Runnable() {
							@Override
							public void run() {
								loadProgressBar.setVisibility(View.GONE);
							}
						});
						  
						  runOnUiThread(new Runnable() {
								public void run() {
									headimage.setImageBitmap(bitmap2);
								    
								}
							});
						
					}
				} catch (Exception e) {
					// Cleared on failure too; otherwise one failed load would keep every later
					// click on the toast.
					isLoadHead = false;
					
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadProgressBar.setVisibility(View.GONE);
						}
					});
					Log.e(getClass().getName(),e.toString());
				}
			}
		}.start();
	}
	 
	 /**
	  * Reloads the completion markers on every resume, so edits made in a section screen started
	  * from here show up on return.
	  */
	 @Override
	 public void onResume() {
			super.onResume();
			 getData();
		}
	 
	/**
	 * Reads the intent extras and sets the title, using a fixed fallback text when no name is
	 * passed. It fills the title bar's left and right containers, hooks the back view to finish,
	 * and finds the seven status views that initData writes.
	 */
	public void init(){
		Intent intent = getIntent();
		rmid = intent.getStringExtra("ResumeGuid");
		title = (TextView)findViewById(R.id.tab_title);
		
		 rmname = intent.getStringExtra("ResumeName");
		rmvid = intent.getStringExtra("ResumeGuidVerification");
		if(rmname!=null){
			title.setText(rmname);
		}else{
			title.setText("简历");
		}
		  
 		inflater = LayoutInflater.from(this);
 		// With a root given, inflate also attaches the inflated view to that container; the back
 		// view is what Utils.goBack wires up.
 		inflater.inflate(R.layout.back_view,(ViewGroup)findViewById(R.id.tab_title_left));
 		inflater.inflate(R.layout.scan_rm_banner,(ViewGroup)findViewById(R.id.tab_title_right));
 		Utils.goBack(getWindow().getDecorView(), new GoBack() {
			@Override
			public void goBack() {
 				ResumeDetail.this.finish();
				
			}
		});
 		rm_myinfo_text = (TextView)findViewById(R.id.rm_myinfo_text);
 		rm_eduex_text = (TextView)findViewById(R.id.rm_eduex_text);
 		rm_workex_text = (TextView)findViewById(R.id.rm_workex_text);
 		rm_jobtar_text = (TextView)findViewById(R.id.rm_jobtar_text);
 		rm_trainex_text = (TextView)findViewById(R.id.rm_trainex_text);
 		rm_addinfo_text = (TextView)findViewById(R.id.rm_addinfo_text);
 		rm_abt_text = (TextView)findViewById(R.id.rm_abt_text);
 		initVisible(intent);
	}
	
	/**
	 *根据是否填写相关 信息提示用户 
	 */
	public void initData(Intent intent){
		// Each flag defaults to false, so a key missing from the extras shows the not-complete
		// text. The seven flags map one-to-one onto the seven status views.
		boolean BasicInfoCompleted = intent.getBooleanExtra("BasicInfoCompleted", false);
		if(BasicInfoCompleted){
		   rm_myinfo_text.setText(R.string.rm_full_text);
		}else{
			rm_myinfo_text.setText(R.string.rm_nofull_text);
		}
		boolean EducationCompleted = intent.getBooleanExtra("EducationCompleted", false);
		if(EducationCompleted){
			rm_eduex_text.setText(R.string.rm_full_text);
		}else{
			rm_eduex_text.setText(R.string.rm_nofull_text);
		}
		
		boolean WorKExperCompleted = intent.getBooleanExtra("WorKExperCompleted", false);
		if(WorKExperCompleted){
			rm_workex_text.setText(R.string.rm_full_text);
		}else{	
			rm_workex_text.setText(R.string.rm_nofull_text);
		}
		
		boolean CareerObjectiveCompleted = intent.getBooleanExtra("CareerObjectiveCompleted", false);
		if(CareerObjectiveCompleted){
			rm_jobtar_text.setText(R.string.rm_full_text);
		}else{	 
			rm_jobtar_text.setText(R.string.rm_nofull_text);
		}
		
		boolean TrainCompleted = intent.getBooleanExtra("TrainCompleted", false);
		if(TrainCompleted){
			rm_trainex_text.setText(R.string.rm_full_text);
		}else{	 
			rm_trainex_text.setText(R.string.rm_nofull_text);
		}
		
		boolean ExtendCompleted = intent.getBooleanExtra("ExtendCompleted", false);
		if(ExtendCompleted){
			rm_addinfo_text.setText(R.string.rm_full_text);
		}else{	 
			rm_addinfo_text.setText(R.string.rm_nofull_text);
		}
		
		boolean AbstractCompleted = intent.getBooleanExtra("AbstractCompleted", false);
		if(AbstractCompleted){
			rm_abt_text.setText(R.string.rm_full_text);
		}else{	 
			rm_abt_text.setText(R.string.rm_nofull_text);
		}
		
	}
	/**
	 * 取得该简历的关键字
	 */
	public void getRmKey(){
		// Fetches the keyword through GetMyInfo with type 10, then opens the summary dialog. A
		// "-1" reply leaves rmkey unchanged and opens no dialog; a "0" reply means no keyword, so
		// the dialog opens with an empty key field.
		progressUtil.showLoadData();
		new Thread(){
			public void run() {
				try {
					Looper.prepare();
					
					List<NameValuePair> ps  = new ArrayList<NameValuePair>();  
					ps.add(new BasicNameValuePair("AccountGuid",HrApplication.userid));
					ps.add(new BasicNameValuePair("resumeGuid",rmid));
					ps.add(new BasicNameValuePair("type","10"));
					
					String datas = Caller.doSoap(ResumeDetail.this, ps, "Resume.asmx", "GetMyInfo ");
					progressUtil.dismiss();
					
					if(datas!=null&&!"-1".equals(datas)){
						  // Example: "0" gives "", and "java,android" gives "java,android".
						  rmkey = "0".equals(datas)?"":datas;
						  runOnUiThread(new Runnable() {
							@Override
							public void run() {
								 doSetAbt();		
							}
						}); 
					} 
				} catch (Exception e) {
					progressUtil.dismiss();
					Log.e(getClass().getName(),e.toString());
				}
			}
		}.start();
	}
	 
	/**
	 * Calls GetComplete, which returns a JSON object with seven booleans. A missing key makes
	 * getBoolean throw, and the catch only logs it, so the markers keep their old text.
	 */
	public void getData(){
		new Thread(){
			public void run() {
				try {
					Looper.prepare();
					List<NameValuePair> ps  = new ArrayList<NameValuePair>();  
					ps.add(new BasicNameValuePair("resumeGuid",rmid));
					ps.add(new BasicNameValuePair("accountGuid", HrApplication.userid));
					String datas = Caller.doSoap(ResumeDetail.this, ps, "Resume.asmx", "GetComplete ");
					if(Utils.checkData(ResumeDetail.this, datas)){
						JSONObject jsonObject = new JSONObject(datas);
						// This Intent is never started; it only carries the seven flags to
						// initData on the UI thread.
						final Intent intent = new Intent();
						intent.putExtra("BasicInfoCompleted", jsonObject.getBoolean("BasicInfoCompleted"));
						intent.putExtra("EducationCompleted", jsonObject.getBoolean("EducationCompleted"));
						intent.putExtra("WorKExperCompleted", jsonObject.getBoolean("WorKExperCompleted"));
						intent.putExtra("CareerObjectiveCompleted", jsonObject.getBoolean("CareerObjectiveCompleted"));
						intent.putExtra("TrainCompleted", jsonObject.getBoolean("TrainCompleted"));
						intent.putExtra("ExtendCompleted", jsonObject.getBoolean("ExtendCompleted"));
						intent.putExtra("AbstractCompleted", jsonObject.getBoolean("AbstractCompleted"));
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ResumeDetail.this.initData(intent);
							}
						});
					}
				} catch (Exception e) {
					Log.e(getClass().getName(),e.toString());
				}
			}
		}.start();
	}
	/**
	 * Starts empty and is replaced in initVisible by the intent extra, which may be null; the
	 * "1".equals form handles null.
	 */
	String rmtype = "";
	 /**
	  * Handles three cases: an attachment resume gets a toast, an empty guid asks the user to log
	  * in again, and otherwise PreviewResume turns the guid into a URL that NavigateUrl opens with
	  * the resume name as title.
	  */
	 public void doScanRm(View view){
		 if("1".equals(rmtype)){
			 //附件简历
			 ToastUtil.show(getApplicationContext(),"附件简历暂不支持预览");
		 }else if("".equals(rmid)){
			 ToastUtil.show(getApplicationContext(),"请返回重新登录");
		 }else{
			 progressUtil.showLoadData();
			 new Thread(){
					public void run() {
						try {
							Looper.prepare();
							List<NameValuePair> ps  = new ArrayList<NameValuePair>();  
							ps.add(new BasicNameValuePair("str",rmid));
							
							final String datas = Caller.doSoap(ResumeDetail.this, ps, "Resume.asmx", "PreviewResume ");
							progressUtil.dismiss();
							if(Utils.checkData(ResumeDetail.this, datas)){
								runOnUiThread(new Runnable() {
									public void run() {
										Intent intent = new Intent(ResumeDetail.this,NavigateUrl.class);
										intent.putExtra("title", rmname);
										intent.putExtra("url",datas);
										startActivity(intent);
									}
								});
							}
						} catch (Exception e) {
							progressUtil.dismiss();
							Log.e(getClass().getName(),e.toString());
						}
					}
				}.start();
		 }
	 }
	 
	 /**
	  * 我的基本信息
	  * @param view
	  */
	public void setMyinfo(View view){
		  // Each section handler ignores its View argument, which matches the signature of an
		  // android:onClick handler, and passes only rmid as ResumeGuid.
		  Intent intent = new Intent(this,BasicInfoActivity.class);
		  intent.putExtra("ResumeGuid",rmid);
		  startActivity(intent);
	}
	
	/**
	  * 教育经历
	  * @param view
	  */
	public void setEduex(View view){
		  Intent intent = new Intent(this,EduHome.class);
		  intent.putExtra("ResumeGuid",rmid);
		  startActivity(intent);
	}
	
	/**
	  * 工作经验
	  * @param view
	  */
	public void setWorkex(View view){
		  Intent intent = new Intent(this,WorkExperHome.class);
		  intent.putExtra("ResumeGuid",rmid);
		  startActivity(intent);
	}
	
	/**
	  * 工作目标
	  * @param view
	  */
	public void setJobtar(View view){
		  Intent intent = new Intent(this,CareerObjectiveDetail.class);
		  intent.putExtra("ResumeGuid",rmid);
		  startActivity(intent);
	}
	
	/**
	  * 培训经历
	  * @param view
	  */
	public void setTrainex(View view){
		  Intent intent = new Intent(this,TrainHome.class);
		  intent.putExtra("ResumeGuid",rmid);
		  startActivity(intent);
	}
	
	/**
	  * 附加信息
	  * @param view
	  */
	public void setAddinfo(View view){
		  Intent intent = new Intent(this,ResumeAddInfo.class);
		  intent.putExtra("ResumeGuid",rmid);
		  startActivity(intent);
	}
	
	/**
	  * 简历摘要
	  * @param view
	  */
	public void setAbt(View view){
		 // The keyword is fetched only once it is needed; after a fetch, getRmKey opens the dialog
		 // itself through doSetAbt.
		 if("".equals(rmkey)){
			 getRmKey();
		 }else{
			 doSetAbt();
		 }
	}
	
	/**
	 * 设置摘要
	 */
	public void doSetAbt(){
		// Builds a dialog filled with the current name and keyword. Its confirm button sends both
		// values to UpRmAbstract, together with the resume guid, the account guid and the seeker
		// id.
		View addrmView = inflater.inflate(R.layout.rm_add_view,null);
 		final EditText rmname_edit = (EditText) addrmView.findViewById(R.id.rmname_edit);
		 final EditText rmkey_edit = (EditText) addrmView.findViewById(R.id.rmkey_edit);
		rmname_edit.setText(rmname);
		rmkey_edit.setText(rmkey);
	  
		AlertDialog dialog =new AlertDialog.Builder(this)
		.setTitle("修改简历摘要")
		.setView(addrmView)
		.setPositiveButton("修改",new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					final String rmname2 = rmname_edit.getText().toString();
					final String rmkey2 = rmkey_edit.getText().toString();
					// Only the blank check uses the trimmed name; the untrimmed text is what gets
					// sent.
					if("".equals(rmname2.trim())){
						ToastUtil.show(getApplicationContext(),"简历名称不能为空");
					}else{
						progressUtil.show("正在修改,请稍后...");
						new Thread(){
							public void run() {
								try {
									Looper.prepare();
									List<NameValuePair> ps  = new ArrayList<NameValuePair>();  
									ps.add(new BasicNameValuePair("resumeName",rmname2));
									ps.add(new BasicNameValuePair("resumekey",rmkey2));
									ps.add(new BasicNameValuePair("resumeGuid",rmid));
									ps.add(new BasicNameValuePair("AccountGuid",HrApplication.userid));
									ps.add(new BasicNameValuePair("JobSeekerID",HrApplication.seekerid));
									
									String datas = Caller.doSoap(ResumeDetail.this, ps, "Resume.asmx", "UpRmAbstract ");
									progressUtil.dismiss();
									if(Utils.checkData(ResumeDetail.this, datas)){
										runOnUiThread(new Runnable() {
											public void run() {
												ToastUtil.showOpSuccess(getApplicationContext());
												// Local name, keyword and title change only after
												// checkData accepts the reply, so a failed call
												// keeps the old values for the next dialog.
												rmname = rmname2;
												rmkey = rmkey2;
												title.setText(rmname);
											}
										});
										 
									}
								} catch (Exception e) {
									progressUtil.dismiss();
									Log.e(getClass().getName(),e.toString());
								}
							}
						}.start();
					}
				}
			}
		)
		.setNegativeButton(R.string.cancel_text,new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog,int which){
					dialog.cancel();
				}
			}
		)
		.setInverseBackgroundForced(true)
		.create();
		dialog.show();
	}
	
	 /**
	  * Opens the privacy settings for this resume, passing only its guid.
	  */
	 public void setKeepSecrecy(View view){
		  Intent intent = new Intent(this,KeepSecrecy.class);
		  intent.putExtra("ResumeGuid",rmid);
		  startActivity(intent);
	 }
	 
	/**
	 * Makes the same PreviewResume call as doScanRm but without its type or empty-guid checks. It
	 * hands the preview URL, resume type, guids, account email and resumeidstr to GuidQRWriter,
	 * under the extra keys as spelled here.
	 */
	public void setQRWriter(View view){
		progressUtil.showLoadData();
		new Thread(){
			public void run() {
				try {
					Looper.prepare();
					List<NameValuePair> ps  = new ArrayList<NameValuePair>();  
					ps.add(new BasicNameValuePair("str",rmid));
					final String datas = Caller.doSoap(ResumeDetail.this, ps, "Resume.asmx", "PreviewResume ");
					progressUtil.dismiss();
					if(Utils.checkData(ResumeDetail.this, datas)){
						runOnUiThread(new Runnable() {
							public void run() {
								Intent intent = new Intent(ResumeDetail.this,GuidQRWriter.class);
								intent.putExtra("title", rmname);
								intent.putExtra("url",datas);
								intent.putExtra("resuemType",rmtype);
								intent.putExtra("resumeGuid",rmid);
								intent.putExtra("accountGuid",HrApplication.userid);
								intent.putExtra("username", HrApplication.myemail);
								intent.putExtra("resumeidstr", resumeidstr);
								startActivity(intent); 
							}
						});
					}
				} catch (Exception e) {
					progressUtil.dismiss();
					Log.e(getClass().getName(),e.toString());
				}
			}
		}.start();
	}
	
	/**
	 * Item 0 opens the gallery and item 1 cancels. The GET_CONTENT intent is built before the
	 * switch, so case 0 only needs to add the type.
	 */
	public void addPic(){
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setTitle("选择图片").setItems(new String[]{"手机相册","取消"},new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_GET_CONTENT);
				switch (which) {
				case 0:
					selectExistPhoto(intent);
					break;
				case 1:
					dialog.cancel();
					break;
			    }
				
			}
		}).create().show();
	}
	
	/**
	 * 操作系统内已存在的相片
	 */
	public void selectExistPhoto(Intent intent){
		/* 取得相片后返回本画面 */
		 intent.setType(IMAGE_UNSPECIFIED);
		// The chosen image comes back to onActivityResult under exist_photo_reqcode.
		startActivityForResult(intent, exist_photo_reqcode);
	}
	
	/**
	 * 拍摄头像
	 */
	public void shootingPic(){
		// The camera writes its picture to temp.jpg in external storage. onActivityResult then
		// finds that file in MediaStore by name, because the camera result carries no data to
		// read.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
		startActivityForResult(intent, shooting_reqcode);
	}
	
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	 
		if (resultCode == RESULT_CANCELED) return;  // 如果是返回键,直接返回
		 // Handles three results: the camera result, the gallery pick and the crop result. The
		 // first two send the image on to CropImage, and the crop result is shown and uploaded.
		 Log.d(getClass().getName(), "data:"+data);
		//通过摄像头来 上传图片
		if(requestCode == shooting_reqcode){
			// The camera result is looked up by file name rather than read from data, so it is
			// handled before the null check.
			Uri uri = pathToMediaUri(Environment.getExternalStorageDirectory()+"/temp.jpg");
 			startPhotoZoom(uri);
			return;
		}
		
		String path = null;
		if (data != null) {
			if(requestCode == exist_photo_reqcode){
				 Uri uri = data.getData();
			     // A plain file URI already gives a usable path. When the path does not end in
			     // jpg, such as a content URI ending in a numeric id, the real file path is read
			     // from MediaStore's DATA column.
			     path = uri.getPath();
		    	if(!path.endsWith("jpg")){
		    		String[] proj = { MediaStore.Images.ImageColumns.DATA };
		    		Cursor actualimagecursor = managedQuery(uri,proj,null,null,null);
		    		if(actualimagecursor==null){
		    			ToastUtil.show(this, "请选择正确的图片文件");
						return;
		    		}
		    		int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
		    		actualimagecursor.moveToFirst();
		    		path = actualimagecursor.getString(actual_image_column_index);
		    		
		    	}
				Log.d("ex","path:"+path);
				// Example: "/a/b.PNG" gives "PNG", which passes because the match ignores case. A
				// path with no dot makes lastIndexOf return -1, so substring(0) returns the whole
				// path and the check rejects it.
				String end = path.substring(path.lastIndexOf(".")+1);//获取图片文件的后缀
				if(!"jpeg".equalsIgnoreCase(end)&&!"jpg".equalsIgnoreCase(end)&&!"png".equalsIgnoreCase(end)&&!"gif".equalsIgnoreCase(end)&&!"bmp".equalsIgnoreCase(end)){
					ToastUtil.show(this, "请选择正确的图片文件");
					return;
				}
				
		    	 File file = new File(path);
		    	 
		    	 startPhotoZoom(Uri.fromFile(file));
		    	 return;
			}else if (requestCode == crop_reqcode) {
				  // The cropped bitmap comes back in the "data" extra because startPhotoZoom asks
				  // for return-data.
				  Bundle extras = data.getExtras();
					if (extras != null) {
	                    Bitmap photo = extras.getParcelable("data");
	                    if (photo == null) return;
	                    photo = Utils.getRoundedCornerBitmap(photo);
	                    if (photo == null) return;
	                    headimage.setImageBitmap(photo);
	                    saveImage(  photo);
	                }
			}
		}
		// Reached for the crop result, for other request codes and when data is null; the camera
		// and gallery branches return before this.
		super.onActivityResult(requestCode, resultCode, data);	
	}
	 public static final String IMAGE_UNSPECIFIED = "image/*";
	 /**
	  * Request codes compared in onActivityResult; each startActivityForResult here uses
	  * exist_photo_reqcode, shooting_reqcode or crop_reqcode.
	  */
	 public static final int exist_photo_reqcode = 1;
	 public static final int shooting_reqcode = 2;
	 public static final int crop_reqcode = 3;
	 public static final int crop_result_reqcode = 4;
	 public static final int filter_reqcode = 5;
	 
	 /**
	  * Saves the bitmap under SdcardUtil's directory with a name made from the current millisecond
	  * plus .jpg, then uploads that file through UpHeadIcon. Every path that ends the thread,
	  * including failures, hides the progress bar.
	  */
	 public void saveImage(final Bitmap bitmap){ 
		   loadProgressBar.setVisibility(View.VISIBLE);
			  new Thread(){
					public void run() {
						try {
							Looper.prepare();
							String path = SdcardUtil.getDirName();
							String fName = System.currentTimeMillis()+".jpg";
							boolean saved = SdcardUtil.saveBitmap(path, fName, bitmap);
							if(saved){
								path = path+fName;
								Log.d(getClass().getName(),"上传图片开始");
								 final File file = new File(path);
								 Log.d(getClass().getName(),"file："+file);
								List<NameValuePair> ps  = new ArrayList<NameValuePair>();
								ps.add(new BasicNameValuePair("accountGuid",HrApplication.userid));
								
								String data = Caller.doUpHeadIcon(ResumeDetail.this, file, "Resume.asmx", "UpHeadIcon ");
								if(!Utils.checkData(ResumeDetail.this, data)){
									// 上传失败也要隐藏进度条
									runOnUiThread(new Runnable() {
										public void run() {
											loadProgressBar.setVisibility(View.GONE);
										}
									});
									// Returning here skips the success toast; the bar was already
									// hidden just above.
									return;
								}
								runOnUiThread(new Runnable() {
									public void run() {
										ToastUtil.show(getApplicationContext(), "更新相片成功");
									}
								});
							}else{
								ToastUtil.show(getApplicationContext(), "保存图片出错");
							}
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									loadProgressBar.setVisibility(View.GONE);
								}
							});
						} catch (Exception e) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									loadProgressBar.setVisibility(View.GONE);
								}
							});
							Log.e(getClass().getName(),e.toString());
						}
					}
				}.start();
				
	}
	 
	 /**
	  * 裁剪图片
	  */
	 public void startPhotoZoom(Uri uri) {  
	        // Opens the app's CropImage screen on the chosen image, and its result returns under
	        // crop_reqcode.
	        Intent intent = new Intent(this,CropImage.class);  
	        intent.setDataAndType(uri, "image/*");  
	        // crop为true是设置在开启的intent中设置显示的view可以剪裁  
	        intent.putExtra("crop", "true");  
	  
	        // aspectX aspectY 是宽高的比例，这里设置的是正方形  
	        intent.putExtra("aspectX", 1);  
	        intent.putExtra("aspectY", 1);  
	  
	        // outputX outputY 是剪裁图片的宽高  
	        intent.putExtra("outputX", 120);  
	        intent.putExtra("outputY", 160);  
	        // Makes the cropped bitmap come back in the result extras, which is where
	        // onActivityResult reads it.
	        intent.putExtra("return-data", true);  
	        intent.putExtra("noFaceDetection", true);
	        startActivityForResult(intent, crop_reqcode);  
	  }  
	 
	 /**
	  * 将文件的路径转换为 uri
	  * @param path  
	  */
	 private Uri pathToMediaUri(String path){   
		  // Finds the image row whose _display_name equals the last path segment, and appends its
		  // first column value to the images content URI. Example: ".../temp.jpg" is matched by
		  // the name temp.jpg.
		  Uri mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;  
		  Cursor cursor = getContentResolver().query(mediaUri, null, "_display_name='"+ path.substring(path.lastIndexOf("/")+1)+"'", null, null);  
		  cursor.moveToFirst();  
		  return ContentUris.withAppendedId(mediaUri, cursor.getLong(0));
	 }

}
