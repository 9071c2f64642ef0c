/*
 * Connects a GL surface view to native video rendering. init registers surface callbacks that only
 * log, then installs a Renderer and sets on-demand mode, so a frame is drawn only when
 * requestRender is called. setOpenGLESDisplay hands the Renderer a native display handle. On each
 * frame the Renderer clears the buffers while the handle is zero; otherwise it runs the native
 * init when a size or handle change is pending, then the native render. init must run before
 * setOpenGLESDisplay or requestRender, because renderer is created only there.
 */
package com.welvorix.dp3k.launch;

import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import function.WelvorixPrint;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class AndroidVideoWindowImpl {
    public static final String TAG = "AndroidVideoWindow";
    
    private SurfaceView mVideoRenderingView;
    private Renderer renderer;
    
    /**
     * The view passed in must be a GLSurfaceView, because init and requestRender cast it to one.
     */
    public AndroidVideoWindowImpl(SurfaceView renderingSurface) {
        super();

        mVideoRenderingView = renderingSurface;
        
     
    }
    
    public void init() {
        mVideoRenderingView.getHolder().addCallback(new SurfaceHolder.Callback() {
        	
            public void surfaceDestroyed(SurfaceHolder holder) {
 
            	WelvorixPrint.print(WelvorixPrint.PRINT_ERROR, TAG, "Video display surface destroyed");
            	
            }
            
            public void surfaceCreated(SurfaceHolder holder) {
                Log.w(TAG, "Video display surface created");
            }
            
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Log.i(TAG, "Video display surface is being changed. width " + width + "height " + height);
  
            }
        });

        renderer = new Renderer();
        
        ((GLSurfaceView) mVideoRenderingView).setRenderer(renderer);
        ((GLSurfaceView) mVideoRenderingView).setRenderMode(
                GLSurfaceView.RENDERMODE_WHEN_DIRTY);

    }
    
    public void release() {
    	
    }
    public void setOpenGLESDisplay(int ptr){
    	renderer.setOpenGLESDisplay(ptr);
    }
   public void requestRender(){
   	System.out.println("执行了requestRender");
   	((GLSurfaceView) mVideoRenderingView).requestRender();
   	
   }

   /**
    * Native methods that the Renderer calls on the GL thread with its current handle; init also
    * receives the last surface size.
    */
   public native static void init(int ptr, int width, int height);
   public native static void render(int ptr);
   
   /**
    * Converts a Surface rotation constant to degrees. Any value other than the four constants
    * gives 0.
    */
   public static int rotationToAngle (int rotation) {
       int angle = 0;

       switch (rotation) {
           case Surface.ROTATION_0:
               angle = 0;
               break;
           case Surface.ROTATION_90:
               angle = 90;
               break;
           case Surface.ROTATION_180:
               angle = 180;
               break;
           case Surface.ROTATION_270:
               angle = 270;
               break;
       }
       return angle;
   }
   
   
   private static class Renderer implements GLSurfaceView.Renderer {
       /**
        * ptr is the native display handle and is 0 while none is set. initPending marks that the
        * native init must run before the next render.
        */
       int ptr;
       int width;
       int height;
       boolean initPending;

       public Renderer() {
           super();
           WelvorixPrint.print(WelvorixPrint.PRINT_ERROR, "Renderer", "Create");
           ptr = 0; // null pointer
           initPending = false;
           System.out.println("执行了构造方法");
       }
       
       /**
        * Flags a re-init only when a nonzero handle is replaced by a different one. For example, 5
        * to 7 sets the flag, while 0 to 7 and 7 to 7 do not. A flag already set by
        * onSurfaceChanged stays set while the handle is 0, because only the nonzero branch of
        * onDrawFrame clears it.
        */
       public void setOpenGLESDisplay(int ptr) {
           synchronized (Renderer.this) {
               if ((this.ptr != 0) && (ptr != this.ptr)) {
                   initPending = true;
               }
               this.ptr = ptr;
           }
       }

       public void onDrawFrame(GL10 gl) {
           Log.e("Renderer", "onDrawFrame" + ptr);
           
       	// Holds the same lock as setOpenGLESDisplay, so the handle cannot change between the init
       	// and render calls of one frame.
       	synchronized (Renderer.this) {
               if (ptr == 0) { // no display - clear colour and depth buffers
                   gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
               } else {
                   if (initPending) {
                   	WelvorixPrint.print(WelvorixPrint.PRINT_ERROR, "Renderer", "OpenGLESDisplay init");

                   		AndroidVideoWindowImpl.init(ptr, width, height);
                       initPending = false;
                   }
                  
                   AndroidVideoWindowImpl.render(ptr);
               }
               
           }
       }

       public void onSurfaceChanged(GL10 gl, int width, int height) {
    	   WelvorixPrint.print(WelvorixPrint.PRINT_ERROR, "Renderer", 
                   "onSurfaceChanged width " + width + "height " + height);
           // Every new size forces the native init, with these values, on the next frame that has
           // a handle.
           this.width = width;
           this.height = height;
           initPending = true;
          
       }

       public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    	   WelvorixPrint.print(WelvorixPrint.PRINT_ERROR, "Renderer", "onSurfaceCreated");
           
       }
   }
}
