/*
 * Lets the user browse picture or video folders, shown as a list or a grid, open files, and delete
 * one file or a whole folder's files. ImageOrVideo picks which of the two PathInfo trackers is
 * active. ListOrGrid picks which view is shown. mFiles holds the current folder's files, and
 * freshChangeFile reloads it from the active tracker and rebuilds the visible adapter. Item taps,
 * the back key and the radio group all change these fields and then call freshChangeFile. While
 * editing is true, a tap asks to delete the tapped file instead of opening it.
 */
package com.pritevo.mobileeyedoor.plus;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.AppApplication;
import com.pritevo.BaseActivity;
import com.pritevo.mobileeyedoor.humovi.R;
import com.dorberio.adapter.GridAdapter;
import com.dorberio.adapter.GridViewHolder;
import com.dorberio.adapter.ItemAdapter;
import com.dorberio.adapter.ItemViewHolder;
import com.dorberio.adapter.PathInfo;
import com.dorberio.adapter.PathInfo.PathInfoStyle;
import com.video.h264.GlobalUtil;

import common.file.FileManager;
import common.util.Log;

import java.io.File;

public class FileManagerActivity extends BaseActivity implements
        OnClickListener, OnCheckedChangeListener {

    protected ItemAdapter adt_file;
    protected GridAdapter adt_grid;
    private ListView lv_file;
    private GridView gv_file;
    /**
     * Adapters are built straight from this array, so an item position taken from a click indexes
     * it directly.
     */
    private File[] mFiles;
    /**
     * false means the picture tab backed by imagesPath; true means the video tab backed by
     * videoPath.
     */
    protected boolean ImageOrVideo = false;
    /**
     * true shows lv_file with an ItemAdapter; false shows gv_file with a GridAdapter.
     */
    protected boolean ListOrGrid = true;

    private RadioButton rdbImage;
    private RadioButton rdbVideo;
    private TextView fileNameText;

    /**
     * Toggled by btn_edite; reset to false by goBack whenever the back action runs.
     */
    private boolean editing;
    public TextView editButton;
    private TextView cleanButton;
    /**
     * Each tab has its own tracker, so switching tabs keeps the folder depth each tab had reached.
     */
    private PathInfo imagesPath=new PathInfo(null, -1);
    private PathInfo videoPath=new PathInfo(null, -1);
    private final int OLD_SELECT_IMAGE=0,OLD_SELECT_VIDEO=1,OLD_SELECT_GRID=2, OLD_SELECT_LIST=3;
    /**
     * Moves only within a pair: from video to image, from image to video, from list to grid or
     * from grid to list. For example, with 0 a video pick sets 1, and a later grid pick leaves it
     * at 1 because it only moves to grid from list.
     */
    private int  oldSelectId=0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppApplication.getAppInstance().addActivity(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.atv_file);
        // The views must exist before freshChangeFile sets their adapters.
        initLvAndGv();
        // The picture tab is loaded first, matching ImageOrVideo's starting value of false.
        freshChangeFile(imagesPath);
        initRadios();
        initAnotherViews();
        fileNameText = (TextView) findViewById(R.id.fileName_text);
        // Stays hidden until descending reaches a level where isSubfileNotDirector reports true.
        fileNameText.setVisibility(View.GONE);
    }

   private void initAnotherViews(){
        editButton =  (TextView) findViewById(R.id.btn_edite);
        editButton.setOnClickListener(this);
        cleanButton = (TextView) findViewById(R.id.btn_clean);
        cleanButton.setOnClickListener(this);
    }
   
    private void initLvAndGv() {
        lv_file = (ListView) findViewById(R.id.lv_file);
        lv_file.setSelector(R.drawable.selector_list_item);
        lv_file.setOnItemClickListener(mOnItemClickListener);
        gv_file = (GridView) findViewById(R.id.gv_file);
        gv_file.setSelector(R.drawable.selector_list_item);
        gv_file.setOnItemClickListener(mOnItemClickListener);
    }

    private void freshChangeFile(PathInfo pathInfo) {
    	// Both calls pass true; only the style argument differs with the tab.
    	mFiles = ImageOrVideo ? pathInfo.getFiles(PathInfoStyle.video,true):pathInfo.getFiles(PathInfoStyle.image,true);
        // Only the view that ListOrGrid picks is shown and gets a new adapter; the other one is
        // rebuilt from mFiles when the user switches to it.
        lv_file.setVisibility(ListOrGrid ? View.VISIBLE : View.GONE);
        gv_file.setVisibility(ListOrGrid ? View.GONE : View.VISIBLE);
        if (ListOrGrid) {
            adt_file = new ItemAdapter(this, mFiles);
            lv_file.setAdapter(adt_file);
            adt_file.notifyDataSetInvalidated();
        } else {
            adt_grid = new GridAdapter(mFiles,this);
            gv_file.setAdapter(adt_grid);
            adt_grid.notifyDataSetInvalidated();
        }
    }

    private void initRadios() {
        rdbImage = (RadioButton) findViewById(R.id.rdb_image);
        rdbVideo = (RadioButton) findViewById(R.id.rdb_video);
        rdbImage.setChecked(!ImageOrVideo);
        rdbVideo.setChecked(ImageOrVideo);
        RadioGroup rdg_file = (RadioGroup) findViewById(R.id.rdg_file);
        // Attached after the initial setChecked calls, so setting the starting state does not run
        // onCheckedChanged and reload the files a second time.
        rdg_file.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
          switch (checkedId) {
            case R.id.rdb_image:
            	if(oldSelectId==OLD_SELECT_VIDEO){
					oldSelectId=OLD_SELECT_IMAGE;
				}
                ImageOrVideo = false;
                // Each tab reloads from its own tracker, so a video folder opened earlier is still
                // shown when the user returns to that tab.
                freshChangeFile(imagesPath);
                break;
            case R.id.rdb_video:
            	if(oldSelectId==OLD_SELECT_IMAGE){
					oldSelectId=OLD_SELECT_VIDEO;
				}
                ImageOrVideo = true;
                freshChangeFile(videoPath);
                break;
            case R.id.rdb_gridview:
            	if(oldSelectId==OLD_SELECT_LIST){
					oldSelectId=OLD_SELECT_GRID;
				}
                ListOrGrid = false;
                // With no files loaded only the flag changes; the next freshChangeFile builds the
                // chosen view.
                if (mFiles != null) {
                    lv_file.setVisibility(View.GONE);
                    adt_grid = new GridAdapter(mFiles, this);
                    gv_file.setAdapter(adt_grid);
                    gv_file.setVisibility(View.VISIBLE);
                    adt_grid.notifyDataSetInvalidated();
                }
                break;
            case R.id.rdb_listview:
            	if(oldSelectId==OLD_SELECT_GRID){
					oldSelectId=OLD_SELECT_LIST;
				}
                ListOrGrid = true;
                if (mFiles != null) {
                    gv_file.setVisibility(View.GONE);
                    adt_file = new ItemAdapter(this, mFiles);
                    lv_file.setAdapter(adt_file);
                    lv_file.setVisibility(View.VISIBLE);
                    adt_file.notifyDataSetInvalidated();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed to goBack, which steps up one folder and finishes only at the
        // root; false is returned for every key.
        if(keyCode==KeyEvent.KEYCODE_BACK){
           goBack();
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back_to_menu://返回
        	goBack();
            break;
        case R.id.btn_edite://编辑
        	// Edit mode hides the tab radio group and shows the clean-all button; cancelling
        	// restores them.
        	if (editing) {
        		findViewById(R.id.rdg_file).setVisibility(View.VISIBLE);
        		editButton.setText(R.string.IDS_DELETE);
        		editing=false;
        		cleanButton.setVisibility(View.GONE);
			}else {
				findViewById(R.id.rdg_file).setVisibility(View.GONE);
				editButton.setText(R.string.cancel);
				editing=true;
				cleanButton.setVisibility(View.VISIBLE);
			}
        	// The active adapter is invalidated so its rows are redrawn for the new mode; if the
        	// field is null, the adapter is taken back from the view.
        	if (ListOrGrid) {
        		if (adt_file==null) {
        			adt_file = (ItemAdapter)lv_file.getAdapter();
        		}
        		adt_file.notifyDataSetInvalidated();
        	}else {
        		if (adt_grid==null) {
        			adt_grid = (GridAdapter)gv_file.getAdapter();
        		}
        		adt_grid.notifyDataSetInvalidated();
        	}
        	
        	break;
        case R.id.btn_clean://全部删除操作
        	deleteAll();
        	break;
        	
         }
    }
    
    private void goBack(){
    	// Delete mode is cleared first, so any back action also leaves editing.
    	editButton.setText(R.string.IDS_DELETE);
    	cleanButton.setVisibility(View.GONE);
		findViewById(R.id.rdg_file).setVisibility(View.VISIBLE);
		editing=false;
    	if (ImageOrVideo) {
    		// At the root the activity finishes; otherwise the tracker steps up one level.
    		if(videoPath.isRootPath()){
            	FileManagerActivity.this.finish();
            }else{
            	videoPath.clickOut();

            	// After stepping out, a false isSubfileNotDirector restores the tabs, hides the
            	// file name and forces list mode. This undoes what descending did in the item
            	// click handler.
            	if (!videoPath.isSubfileNotDirector()) {
            		/**
                     *设置图片和视频选项可见
                     */
                	rdbImage.setVisibility(View.VISIBLE);
                	rdbVideo.setVisibility(View.VISIBLE);
                	fileNameText.setVisibility(View.GONE);
                	oldSelectId=OLD_SELECT_VIDEO;
            		ListOrGrid=true;
                	rdbVideo.setChecked(true);
                	gv_file.setVisibility(View.GONE);
                    adt_file = new ItemAdapter(FileManagerActivity.this, mFiles);
                    lv_file.setAdapter(adt_file);
                    lv_file.setVisibility(View.VISIBLE);
                    adt_file.notifyDataSetInvalidated();
				}
            	 // Reloads the list with the parent level's files.
            	 freshChangeFile(videoPath);
            }
    	}else {
    		if (imagesPath.isRootPath()) {
    			 FileManagerActivity.this.finish();
			}else {
				imagesPath.clickOut();

				if (!imagesPath.isSubfileNotDirector()) {
            		/**
                     *设置图片和视频选项可见
                     */
                	rdbImage.setVisibility(View.VISIBLE);
                	rdbVideo.setVisibility(View.VISIBLE);
                	fileNameText.setVisibility(View.GONE);
                	oldSelectId=OLD_SELECT_IMAGE;
            		ListOrGrid=true;
                	rdbImage.setChecked(true);
                	gv_file.setVisibility(View.GONE);
                    adt_file = new ItemAdapter(FileManagerActivity.this, mFiles);
                    lv_file.setAdapter(adt_file);
                    lv_file.setVisibility(View.VISIBLE);
                    adt_file.notifyDataSetInvalidated();
				}
            	 freshChangeFile(imagesPath);
			}
		}
    }
    OnItemClickListener mOnItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View view, int position,
                long arg3) {
        	// In edit mode a tap deletes instead of opening or descending.
        	if (isEditing()) {
        		deleteFileAt(position);
			}else {
				if (ImageOrVideo) {//视频
	    			Object file;
		            if (ListOrGrid) {
		                // A non-null tag on the row's image is used as an entry name to descend
		                // into; a null tag means the row is a file to play.
		                ItemViewHolder viewHolder = (ItemViewHolder) view.getTag();
		                file = viewHolder.image.getTag();
		            } else {
		                GridViewHolder viewHolder = (GridViewHolder) view.getTag();
		                file = viewHolder.image.getTag();
		            }
		            if(file != null){
		            	oldSelectId=OLD_SELECT_LIST;
		            	// Descending always forces list mode before the reload, whatever view was
		            	// shown.
		            	ListOrGrid=true;
		            	String fileName=file.toString();
		            	videoPath.clickInto(fileName);
		            	freshChangeFile(videoPath);
		            	// When the new level reports true, the tabs are replaced by the entry
		            	// name; goBack reverses this.
		            	if (videoPath.isSubfileNotDirector()) {
		            		rdbImage.setVisibility(View.GONE);
		            		rdbVideo.setVisibility(View.GONE);
		            		fileNameText.setVisibility(View.VISIBLE);
		            		fileNameText.setText(fileName);
						}
		            	if(!videoPath.isRootPath()){
		            		//什么都不做
		            	}
		            }else{
		            	// Playback needs mounted external storage; otherwise only a toast is
		            	// shown.
		            	if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
		                     Toast.makeText(FileManagerActivity.this, R.string.no_sdcard_cannot_play, Toast.LENGTH_SHORT).show();
		                }else{
		                	// Files under the data directory get a warning toast, but the view
		                	// intent below is still sent.
		                	if(mFiles[position].getAbsoluteFile().toString().startsWith(Environment.getDataDirectory().toString())){
		                        Toast.makeText(FileManagerActivity.this, "不是在SD卡里面的东西 ", Toast.LENGTH_SHORT).show();
		                    }
		                    Intent it = new Intent(android.content.Intent.ACTION_VIEW);
		                    Uri uri = Uri.fromFile(mFiles[position]);
		                    System.out.println("URI:"+uri);
		                    // The type is always video/mp4 whatever the file's extension; request
		                    // code 0 is only logged in onActivityResult.
		                    it.setDataAndType(uri, "video/mp4");
		                    startActivityForResult(it, 0);
		                }
		            }
				}else {
					Object file;
		            if (ListOrGrid) {
		                ItemViewHolder viewHolder = (ItemViewHolder) view.getTag();
		                file = viewHolder.image.getTag();
		            } else {
		                GridViewHolder viewHolder = (GridViewHolder) view.getTag();
		                file = viewHolder.image.getTag();
		            }
		            if(file != null){
		            	oldSelectId=OLD_SELECT_LIST;
		            	ListOrGrid=true;
		            	String fileName=file.toString();
		            	imagesPath.clickInto(fileName);
		            	freshChangeFile(imagesPath);
		            	if (imagesPath.isSubfileNotDirector()) {
		            		rdbImage.setVisibility(View.GONE);
		            		rdbVideo.setVisibility(View.GONE);
		            		fileNameText.setVisibility(View.VISIBLE);
		            		fileNameText.setText(fileName);
						}
		            	if(!imagesPath.isRootPath()){
		            		//什么都不做
		            	}
		            }else{
		            	Intent mIntent = new Intent(FileManagerActivity.this,CaptureGalleryActivity.class);
		            	// The gallery gets every path in the current folder plus the tapped index,
		            	// so it can page through the neighbouring pictures.
		            	String[] pathArray = new String[mFiles.length];
		            	for (int i = 0; i < pathArray.length; i++) {
		                    pathArray[i] = mFiles[i].getPath();
		                }
		            	mIntent.putExtra("pathArray", pathArray);
		            	mIntent.putExtra("select", position);
		            	startActivity(mIntent);
		            }
				}
			}
        }
    };

    private void deleteFileAt(final int position) {
    	// A null entry opens no dialog.
    	if (mFiles[position]!=null) {
    		String msg=getResources().getText(R.string.sure_delete)+"\""+mFiles[position].getName()+"\"";
    		new AlertDialog.Builder(FileManagerActivity.this,R.style.Theme_Sphinx_Dialog_Alert).setTitle(msg).setPositiveButton(R.string.IDS_Sure, new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				//判断该文件是不是正在录像的文件
    				boolean skip=false;
    				if (ImageOrVideo) {
    					String filePath=mFiles[position].getPath();
        				// Only videos are checked. A path is kept if it equals, or is a substring
        				// of, any of GlobalUtil.luxiangFile entries 0 to 8; for example an entry
        				// "/d/a.mp4.part" blocks deleting "/d/a.mp4".
        				for (int i = 0; i < 9; i++) {
        					if (GlobalUtil.luxiangFile[i].equals(filePath)||GlobalUtil.luxiangFile[i].indexOf(filePath) != -1) {
        						skip=true;
							}
						}
					}
    				
    				if (skip) {
    					Toast.makeText(FileManagerActivity.this, R.string.file_notdelete, Toast.LENGTH_SHORT).show();
					}else {
						File deleteFile=mFiles[position];
						// The file is removed from disk, then from the array, and then the folder
						// is reloaded from the tracker so the view matches what remains.
						FileManager.deleteFile(deleteFile);
						// 删除之后对mFiles 进行赋值
						mFiles = FileManager.deleteFiles(mFiles, position);
						if (ImageOrVideo) {
		    				freshChangeFile(videoPath);
						}else {
		    				freshChangeFile(imagesPath);
						}
					}
    			}
    		}).setNegativeButton(R.string.IDS_Dispos, new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int which) {
    			}
    		}).show();
    	}
	}
    private void deleteAll() {
    	// An empty or null list shows no dialog.
    	if (mFiles==null ||mFiles.length==0) {
			//什么都不做
		}else {
			String msg=getResources().getText(R.string.clean)+"?";
			new AlertDialog.Builder(FileManagerActivity.this,R.style.Theme_Sphinx_Dialog_Alert).setTitle(msg).setPositiveButton(R.string.IDS_Sure, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					boolean mSkip=false;
					// Each file is judged on its own: blocked videos are kept and the rest are
					// deleted. mSkip records whether any were kept, so at most one toast is shown.
					for (int i = 0; i < mFiles.length; i++) {
	    				//判断该文件是不是正在录像的文件
	    				boolean skip=false;
	    				if (ImageOrVideo) {
	    					String filePath=mFiles[i].getPath();
	        				for (int j = 0; j < 9; j++) {
	        					if (GlobalUtil.luxiangFile[j].equals(filePath)||GlobalUtil.luxiangFile[j].indexOf(filePath) != -1) {
	        						skip=true;
	        						mSkip=true;
	        						break;
	    						}
	    					}
						}
	    				if (!skip) {
	    					File deleteFile=mFiles[i];
	    					FileManager.deleteFile(deleteFile);
						}
					}
					if (!mSkip) {
						mFiles=null;
					}else {
						Toast.makeText(FileManagerActivity.this, R.string.file_notdelete, Toast.LENGTH_SHORT).show();
					}
					// Reloading from the tab's tracker rebuilds mFiles, so the view lists whatever
					// files are left.
					if (ImageOrVideo) {
	    				freshChangeFile(videoPath);
					}else {
	    				freshChangeFile(imagesPath);
					}
				}
			}).setNegativeButton(R.string.IDS_Dispos, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
		}
	}

	public boolean isEditing(){
    	return editing;
    }
    
	/**
	 * For a change from btn_edite, redraws the active adapter, with the same fallback to the
	 * view's adapter as onClick.
	 */
	CompoundButton.OnCheckedChangeListener editButtonOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                boolean isChecked) {
            switch (buttonView.getId()) {
            case R.id.btn_edite:
                if (ListOrGrid) {
                    if (adt_file==null) {
                        adt_file = (ItemAdapter)lv_file.getAdapter();
                    }
                	adt_file.notifyDataSetInvalidated();
                } else {
                    if (adt_grid==null) {
                        adt_grid = (GridAdapter)gv_file.getAdapter();
                    }
                	adt_grid.notifyDataSetInvalidated();
                }
              break;
            }
        }
    };
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Request code 0 comes from the video player launched on an item tap; nothing else is done
    	// with the result.
    	Log.e("", "requestCode:" + requestCode);
    	Log.e("", "resultCode:" + resultCode);
    	super.onActivityResult(requestCode, resultCode, data);

    }

}
