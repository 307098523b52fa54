/*
 * Lets the user write a new topic for a Douban group, optionally with one picture, and posts it as
 * a multipart request with the session's access token. The group comes from the intent in
 * onCreate, and the options menu sends the user to submit, to the camera or to the gallery.
 * Picking a picture sets imagePath and imageFile before the other app starts, and onActivityResult
 * then hands the result to setImagePost or loadImage. Both display the picture, insert one "<图片1>"
 * marker into the content, and re-save the picture into imagePath, which is the file that
 * submitTopic attaches. Leaving with unsaved text asks for confirmation first.
 */
package com.obvinia.hxz.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.obvinia.hxz.Application;
import com.obvinia.hxz.R;
import com.obvinia.hxz.model.SingleTopic;
import com.obvinia.hxz.utils.AppLogger;
import com.obvinia.hxz.utils.HttpUtils;
import com.obvinia.hxz.utils.ImageUtils;
import com.obvinia.hxz.utils.SessionPrefs;
import com.obvinia.hxz.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

public class NewTopicActivity extends Activity{
	private final String TAG = "NewTopicActivity";
	private ActionBar actionBar;
	private EditText titleEdit;
	private EditText contentEdit;
	private ImageView imageView;
	
	private MenuItem moreItem;
	
	/**
	 * Set once in onCreate and used only to build postUrl.
	 */
	private String groupPath;
	private String postUrl;
	
	private SessionPrefs userSession;
	ProgressDialog progressDialog;
    SingleTopic topic;
    
    /**
     * Last picture URI shown; loadImage reads it to decide what to display and which file to copy
     * from.
     */
    private Uri imageUri;
    /**
     * Temp file path under storageDir that every chosen picture is re-saved into; imageFile points
     * at the same path and is what gets uploaded.
     */
    private String imagePath;
    private File imageFile;
    
    private String storageDir;
    /**
     * Indexes tempFileNames but is never changed in this class, so it stays 0 and every picture
     * goes to "/group_tmp0.jpg".
     */
    private int photoIndex;
    
    private String[] tempFileNames = {
            "/group_tmp0.jpg","/group_tmp1.jpg",
            "/group_tmp2.jpg","/group_tmp3.jpg",
            "/group_tmp4.jpg","/group_tmp5.jpg",
            "/group_tmp6.jpg","/group_tmp7.jpg",
            "/group_tmp8.jpg","/group_tmp9.jpg"};
    
    /**
     * 0 means the picture came from the camera and is already a file; 1 means a gallery content
     * URI that loadImage must resolve to a path through MediaStore.
     */
    private int sourceType = 0 ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setTheme(R.style.Theme_XZHE_Dark);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_topic);
		// Without a "groupID" extra the topic goes to "haixiuzu". The group path has no trailing
		// slash, e.g. "123", because the URL adds one before "post".
		if(getIntent().getStringExtra("groupID") != null){
			this.groupPath = getIntent().getStringExtra("groupID");
		}else{
			groupPath = "haixiuzu";
		}
		this.postUrl = "https://api.douban.com/v2/group/" + groupPath + "/post";
        initActionBar();
        titleEdit = (EditText) findViewById(R.id.new_topic_title);
        contentEdit = (EditText) findViewById(R.id.new_topic_content);
        imageView = (ImageView) findViewById(R.id.new_topic_image);

        //Init the Token
	    userSession = Application.getInstance().getSessionPrefs();

	    progressDialog = new ProgressDialog(this);
	    
	    
    	// Temp pictures live in "hxz/data" on external storage, e.g.
    	// "/sdcard/hxz/data/group_tmp0.jpg"; mkdirs creates the folders so the camera has
    	// somewhere to write.
    	storageDir = Environment.getExternalStorageDirectory()
    	        + File.separator + "hxz" + File.separator + "data";
    	new File(storageDir).mkdirs();
    	
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu){
		// Menu ids 1, 2 and 3 are matched by the switch in onOptionsItemSelected; the submenu
		// groups camera and gallery under one add-photo icon.
		SubMenu submenu = menu.addSubMenu(getString(R.string.new_topic_add_image));
		submenu.add(Menu.NONE,2,Menu.NONE,getString(R.string.new_topic_camera));
		submenu.add(Menu.NONE,3,Menu.NONE,getString(R.string.new_topic_gallery));
		
		moreItem = submenu.getItem();
		moreItem.setIcon(R.drawable.ic_action_add_photo);
		moreItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(Menu.NONE,1,Menu.NONE,getString(R.string.new_topic_submit)).setIcon(R.drawable.ic_action_new_topic).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }
	
	/**
	 * Request codes that onActivityResult switches on to tell a camera result from a gallery
	 * result.
	 */
	private final int REQUEST_CAMERA = 301;
    private final int REQUEST_GALLERY = 303;
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()) {
            case 1:
                submitTopic(postUrl);
                break;
            case 2:
                // The path is fixed before launch so the camera writes straight into the temp file
                // through EXTRA_OUTPUT, and onActivityResult finds it there. With no camera app
                // installed the exception is swallowed and nothing happens.
                try {
                	imagePath = storageDir + tempFileNames[photoIndex] ;
	                imageFile = new File(imagePath) ;
                    Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intentCamera.putExtra(MediaStore.EXTRA_OUTPUT,
		                    Uri.fromFile(imageFile));
                    startActivityForResult(intentCamera, REQUEST_CAMERA);
                } catch (ActivityNotFoundException anf) { }
                break;
            case 3:
                try {
                	// imageFile is pointed at the temp path now because loadImage later copies the
                	// picked gallery picture into it, and submitTopic uploads that file.
                	imagePath = storageDir + tempFileNames[photoIndex] ;
	                imageFile = new File(imagePath) ;
                    Intent intentPick = new Intent(Intent.ACTION_PICK
		                    , android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intentPick, REQUEST_GALLERY);
                } catch (ActivityNotFoundException anf) { }
                break;
            case android.R.id.home:
                // A confirm dialog appears only if the title or the content has non-blank text;
                // otherwise the screen closes at once. Here the positive button also sets
                // RESULT_CANCELED for the caller.
                if(!(contentEdit.getText().toString().trim().equals(""))||(!(titleEdit.getText().toString().trim().equals("")))){
                    new AlertDialog.Builder(this)
	                    .setTitle(R.string.new_topic_close).setMessage(R.string.new_topic_confirm_close)
	                    .setPositiveButton(R.string.new_topic_close, new DialogInterface.OnClickListener() {
		                    @Override
		                    public void onClick(DialogInterface dialogInterface, int which) {
		                        Intent intent = new Intent();
		                        NewTopicActivity.this.setResult(RESULT_CANCELED, intent);
		                        finish();
		                    }
	                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		                    @Override
		                    public void onClick(DialogInterface dialogInterface, int which) {
		                    }
	                    }).show();
                }else{
                    finish();
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                // Returning false stops this activity from handling the hardware menu key.
                return false;
            // Back gets the same confirm-before-discard rule as the home button. Returning true
            // afterwards keeps the default back handling from closing the screen before the user
            // answers the dialog.
            case KeyEvent.KEYCODE_BACK:
                AppLogger.info(TAG,"退出");
                if(!(contentEdit.getText().toString().trim().equals(""))||(!(titleEdit.getText().toString().trim().equals("")))){
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.new_topic_close).setMessage(R.string.new_topic_confirm_close)
                            .setPositiveButton(R.string.new_topic_close, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    finish();
                                }
                            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                }
                            }).show();
                }else{
                    finish();
                }
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

	private void initActionBar(){
        actionBar = this.getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("发表新话题");
        actionBar.setIcon(R.drawable.ic_action_back);
    }
	
    private void submitTopic(String url) {
        // Both fields are trimmed before checking, so "  ab " counts as two characters and is
        // rejected by the length check, which needs at least three.
        String TitleText = titleEdit.getText().toString().trim();
        String ContentText = contentEdit.getText().toString().trim();
        if (TitleText.equals("")) {
            ToastUtils.showToast(this,getString(R.string.new_topic_need_title));
        }else if(ContentText.length()<3){
            ToastUtils.showToast(this, getString(R.string.new_topic_just_two_char));
        }else {
            // The dialog cannot be dismissed by the user; NewTopicResponseHandler receives this
            // activity.
            if (progressDialog != null) {
                progressDialog.setMessage(getString(R.string.message_waiting));
                progressDialog.setIndeterminate(false);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }

            RequestParams params = new RequestParams();
            params.put("title", TitleText);
            params.put("content", ContentText);

            // If the file cannot be opened, the trace is printed and the post still goes out with
            // just the title and content.
            try {
                params.put("file",imageFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            HttpUtils.postWithToken(userSession.getAccessToken(), url, params, new NewTopicResponseHandler(this));
        }
    }
	
	/**
	 * Returns the Gson result, or res unchanged if parsing throws, so callers can pass a default.
	 */
	public Object parseJson(String json, Object res, Class<?> clazz) {
        try {
            Gson gson = new Gson();
            res = gson.fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }
	
	protected void onActivityResult(final int aRequestCode, int aResultCode, Intent aData) {
    	AppLogger.verbose(TAG, "onActivityResult " + aRequestCode + " : " + aResultCode);
   	    // A cancelled or failed result, with no picture shown yet, leaves no file to upload, so a
   	    // temp file from an earlier session is not posted. It still reaches super.
   	    if (aResultCode != RESULT_OK) {
		    if (imageView.getVisibility() != View.VISIBLE)
			    imageFile = null;
	    }
	    else {
	    	// Codes other than the two request codes fall through and only reach super.
	    	switch (aRequestCode) {
                case REQUEST_CAMERA:
                	AppLogger.verbose(TAG,"REQUEST_CAMERA");
                	MobclickAgent.onEvent(this, "camera");
                	// Recorded before loadImage runs, because loadImage branches on it.
                	sourceType = 0 ;
                    try {
	                    // Some camera apps return a thumbnail in "data". Without one, the file written
	                    // through EXTRA_OUTPUT is loaded instead; when aData is null, the
	                    // NullPointerException path does that.
	                    Bitmap bp =aData.getParcelableExtra("data");
						if(bp !=null)
							setImagePost(bp);
						else {
							imageUri = Uri.fromFile(imageFile);
							loadImage(imageUri) ;
						}
                    } catch (NullPointerException e) {
                        e.printStackTrace();
			            // imageFile may be null here, for example after an earlier cancel cleared
			            // it, so it is rebuilt from storageDir and the temp name the camera was
			            // told to write to.
			            if (imageFile == null) {
	                    	imagePath = storageDir + tempFileNames[photoIndex] ;
		                    imageFile = new File(imagePath) ;
		                    imageUri = Uri.fromFile(imageFile);
		                    loadImage(imageUri) ;
	                    } else {
				            imageUri = Uri.fromFile(imageFile);
				            loadImage(imageUri) ;
			            }
                    }
                    break;
                case REQUEST_GALLERY:
                	AppLogger.verbose(TAG,"REQUEST_GALLERY");
	                MobclickAgent.onEvent(this, "gallery");
                	sourceType = 1 ;
	                // Gallery results carry a content URI in getData; with none, nothing is shown
	                // and imageFile keeps whatever it held.
	                imageUri = aData.getData();
	                if (imageUri != null) {
	                	loadImage(imageUri) ;
	                }
                    break ;
                }
            }
	    super.onActivityResult(aRequestCode, aResultCode, aData);
	}
	
	public void loadImage(Uri imageUri) {
		AppLogger.debug(TAG,"loadImage " + imageUri.toString());
    	// Camera pictures are already in imageFile, so the URI is displayed directly and that file
    	// is decoded and written back to the same path via saveBitmap with 50.
    	if (sourceType == 0) {
		    ImageLoader.getInstance().displayImage(imageUri.toString(),imageView);

		    try {
			    ImageUtils.saveBitmap(null, imagePath,
	                               ImageUtils.decodeFile(imageFile),50);
		    } catch (IOException e) {
			    e.printStackTrace();
		    }
    	} else {
	    	// A gallery URI has to be resolved to its file path through the MediaStore DATA column
	    	// before it can be decoded. On a failed lookup the error is only logged and filePath
	    	// stays null.
	    	String filePath = null;
	        try {
		        Cursor cursor = managedQuery(imageUri,
		                new String[] { MediaStore.Images.Media.DATA },
		                null, null, null);
		        int column_index = cursor
		                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		        cursor.moveToFirst();
		        filePath = cursor.getString(column_index);
	        } catch (Exception e) {
		        AppLogger.debug(TAG,e.toString()) ;
	        }
		    ImageLoader.getInstance().displayImage("file://" + filePath,imageView);

		    try {
			    // Copies the picked picture into imagePath, so the upload always sends the temp
			    // file rather than the user's original.
			    ImageUtils.saveBitmap(null, imagePath,
	                               ImageUtils.decodeFile(filePath),50);
		    } catch (IOException e) {
			    e.printStackTrace();
		    }
	    } 
	    // The marker goes in only once, at the cursor. Example: content "abc" with the cursor at 3
	    // becomes "abc<图片1>", and the cursor moves to 3 + 5 = 8, just past the marker.
	    if(!(contentEdit.getText().toString().contains("<图片1>"))){
                int insertPos=contentEdit.getSelectionEnd();
                StringBuffer newContent=new StringBuffer(contentEdit.getText().toString());
                newContent.insert(insertPos, "<图片1>");
                contentEdit.setText(newContent);
                contentEdit.setSelection(insertPos + "<图片1>".length());
            }
		imageView.setVisibility(View.VISIBLE);
	}

	/**
	 * Used when the camera returns a thumbnail bitmap: the thumbnail is shown, and the full file
	 * the camera wrote is still re-saved into imagePath for upload.
	 */
	public void setImagePost(Bitmap photo) {
		AppLogger.verbose(TAG,"setImagePost");
	    if (photo != null) {
	        imageView.setImageBitmap(photo);
		    if(!(contentEdit.getText().toString().contains("<图片1>"))){
                int insertPos=contentEdit.getSelectionEnd();
                StringBuffer newContent=new StringBuffer(contentEdit.getText().toString());
                newContent.insert(insertPos, "<图片1>");
                contentEdit.setText(newContent);
                contentEdit.setSelection(insertPos + "<图片1>".length());
            }
            imageView.setVisibility(View.VISIBLE);
        }
		// Runs even when photo is null, so the temp file is re-saved whenever this method is
		// called.
		try {
		    ImageUtils.saveBitmap(null, imagePath,
                               ImageUtils.decodeFile(imageFile),50);
		} catch (IOException e) {
		    e.printStackTrace();
		}
	}
	@Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
