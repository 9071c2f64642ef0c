/*
 * Pager adapter with one page per PicInfo, each showing the time taken from the picture name, a
 * loading animation and the picture. instantiateItem builds or reuses the cached page view and
 * starts an AsyncImageTask, which looks for the name under the external "cache" directory, asks
 * MessageCenter for it with "MSG_GETPICTURE" and a 20000 timeout when it is absent, and decodes it
 * through readBitMap and getBytes. The bitmap is set on the main thread in onPostExecute. Because
 * getItemPosition always returns POSITION_NONE, notifyDataSetChanged after cleanAll and addItem
 * rebuilds every page.
 */
package com.welvorix.dp3k.launch;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvorix.domain.AppMsg;
import com.welvorix.domain.PicInfo;
import com.welvorix.dp3k.until.GetPictureLog;
import com.welvorix.service.MessageCenter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class VistorAdapter extends PagerAdapter {  
	/**
	 * The caller's list is kept as passed, so clearing or adding here changes that same list.
	 */
	private List<PicInfo> PicInfos;      
    private LayoutInflater inflater;  
    /**
     * Cached page views parallel to PicInfos, null until a page is first built; the constructor,
     * addItem and cleanAll keep both lists the same size.
     */
    private List<View> mListViews;  
    private ContentResolver resolver;  
    private int itemLayout;  
    /**
     * Taken from the container on the first instantiateItem call; cleanAll calls removeAllViews on
     * it, so cleanAll must run only after a page has been built.
     */
    private ViewPager viewPager; 
    public VistorAdapter(Context application,List<PicInfo> datalist,int layout){	
		itemLayout = layout;	
		PicInfos = datalist;    
		inflater = (LayoutInflater) application.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		resolver = application.getContentResolver();
        mListViews = new ArrayList<View>();  
        for(int i=0; i<PicInfos.size(); i++){
        	mListViews.add(null);         	
        }
        viewPager = null;
	}
    

    public void cleanAll(){  
       mListViews.clear(); 
       viewPager.removeAllViews();
       PicInfos.clear(); 
    }
    
    public void addItem(PicInfo item){   
        PicInfos.add(item);
        mListViews.add(null);
    }
    
    @Override  
    public void finishUpdate(ViewGroup container) { }  
    @Override  
    public void restoreState(Parcelable state, ClassLoader loader) {  
    }  
    @Override  
    public Parcelable saveState() {    
        return null;  
    }  
    @Override  
    public void destroyItem(ViewGroup container, int postion, Object object) {  
        // The view stays in mListViews, so instantiateItem reuses it if the page comes back.
        if(mListViews.size()>postion){  
            container.removeView(mListViews.get(postion));  
        }         
    }  
    @Override  
    public int getCount() {       
        return PicInfos.size(); 
    }       
    @Override  
    public boolean isViewFromObject(View view, Object object) {     
        // instantiateItem returns the page view itself as the key object.
        return view == object; 
    }  
    @Override  
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;  
    }         
    @Override  
    public Object instantiateItem(ViewGroup container, int position) {
    	View myView = mListViews.get(position);  
    	VistorHolder holder;  
    	if(viewPager==null)
    		viewPager =(ViewPager)container;
         if(myView == null){
        	myView = inflater.inflate(itemLayout, null);
        	holder = new VistorHolder();
        	holder.textView = (TextView) myView.findViewById(R.id.textView);
        	holder.loadView = (ImageView) myView.findViewById(R.id.vistor_item_loading);	
        	holder.imageView = (ImageView) myView.findViewById(R.id.imageView);
            myView.setTag(holder);
         }else{
        	 holder = (VistorHolder)myView.getTag();
         }   
         	PicInfo info = PicInfos.get(position);
		    
         	String name = info.getName();
         	
         	// The name must start with at least 14 characters laid out as YYYYMMDDhhmmss; that
         	// prefix becomes "YYYY-MM-DD hh:mm:ss", and a shorter name throws
         	// StringIndexOutOfBoundsException.
         	String year = name.substring(0, 4);
         	String month = name.substring(4, 6);
         	String day = name.substring(6, 8);
         	String hour = name.substring(8, 10);
     		String minute = name.substring(10, 12); 
     		String sec= name.substring(12, 14); 
     		
         	String date = year+"-"+month+"-"+day+" "+hour+":"+minute+":"+sec;
         	holder.textView.setText(date);
         	
     	    AnimationDrawable Drawable = (AnimationDrawable) holder.loadView.getBackground();    	 
     	    Drawable.start();
     	    
     	    GetPictureLog.println("get position "+(position+1)+" pic name ="+info.getName());
         	asyncImageLoad(holder.imageView,info.getName());
        
         // Caching the view lets a later instantiateItem for this position reuse its holder
         // instead of inflating again.
         mListViews.set(position, myView);
         container.addView(myView);
         return myView;               
    }    
    
    private void asyncImageLoad(ImageView imageView, String path){
    	AsyncImageTask asyncImageTask = new AsyncImageTask(imageView);
    	asyncImageTask.execute(new String[]{path});
    }
    
    class VistorHolder{
    	TextView textView;
    	ImageView imageView;
    	ImageView loadView;
    }
    
    private class AsyncImageTask extends AsyncTask<String,Integer,Bitmap> {	  
    	private ImageView imageView;
    	public AsyncImageTask(ImageView iv){
    		imageView = iv;
    	}
		@Override
		protected Bitmap doInBackground(String... params) {
			 Bitmap bitmap = null;
			 AppMsg msg = null;
			try {				
				 // After a missing file is requested, the same path is decoded whatever the reply,
				 // so the picture appears only if the file exists by then; any exception leaves
				 // the bitmap null.
				 File picture = new File(Environment.getExternalStorageDirectory() + "/cache", params[0]);

			        if (picture.exists()) {
			        	GetPictureLog.println("picture exists");
			        } else {
			        	GetPictureLog.println("picture not exists geting");
			        	msg = MessageCenter.getInstance().SendMsg("MSG_GETPICTURE", 20000, params[0]);
			        }
			        Uri uri = Uri.fromFile(picture);
			        bitmap = readBitMap(uri);					
			} catch (Exception e) {
				Log.i("tag", "e happan here~");
				GetPictureLog.println("msg == null is "+(msg == null));
				if(msg != null){
					GetPictureLog.println("data = "+((Uri)msg.data));					
				}
				e.printStackTrace();
			}
			return bitmap;
		}
		  
		@Override
		protected void onPostExecute(Bitmap result) {
			GetPictureLog.println("bm == null is "+(result == null));
			// A null result clears the image view.
			imageView.setImageBitmap(result);					 
		}
	}

    /**
     * Synchronized, so decodes started by several tasks on this adapter run one at a time; it
     * returns null when opening, reading or decoding fails.
     */
    public synchronized Bitmap readBitMap(Uri uri){
    	GetPictureLog.println("uri =  "+uri);
        Bitmap bm = null;   
        BitmapFactory.Options opt = new BitmapFactory.Options();    
    	// RGB_565 uses 2 bytes per pixel, and inSampleSize 4 quarters each side, so a 1920x1080
    	// picture decodes to 480x270; the purgeable flags are ignored on newer Android versions.
    	opt.inPreferredConfig = Bitmap.Config.RGB_565;  
        opt.inPurgeable = true;  
        opt.inSampleSize = 4;    
        opt.inInputShareable = true;    
        try (InputStream input = resolver.openInputStream(uri)) {    
        	// The whole file is read into memory and then decoded with the options above.
        	byte[] buf = getBytes(input);
        	bm = BitmapFactory.decodeByteArray(buf, 0, buf.length, opt);
        	GetPictureLog.println("bm == null is "+(bm == null));
        } catch (Exception e) {	
        	e.printStackTrace();    
        }     
        return bm;    
    }
     
    private  byte[] getBytes(InputStream is) throws IOException {

        int len;
        int size = 1024;
        byte[] buf;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        buf = new byte[size];
        // Copies in chunks of up to 1024 bytes until read returns -1; a 2500-byte stream takes
        // reads of 1024, 1024 and 452.
        while ((len = is.read(buf, 0, size)) != -1){
          bos.write(buf, 0, len);
          bos.flush();
        }
        buf = bos.toByteArray();
        return buf;
      }  
}
