/*
 * Reads the GPU renderer name by bringing up a throwaway EGL 1.0 setup on the calling thread: the
 * default display, any config, a context and a 1x1 pbuffer surface made current, after which
 * GL_RENDERER is read into model. Callers run initialize, read model(), then call terminate to
 * release the EGL objects; finalize only logs if that release was skipped. A failed step logs a
 * warning and leaves model as the empty string, and exceptions thrown inside initialize are caught
 * and printed.
 */
package com.galnotra.sdk.base;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLES10;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class GPUProbe {
    public static final String TAG = "GPUProbe";

    Context androidContext;
    /**
     * The EGL handles start as the EGL_NO_* sentinels; terminate and finalize compare against
     * these to tell which objects were created.
     */
    EGLContext context;
    EGLDisplay display;
    private String model;
    EGL10 egl;
    EGLSurface surface;

    public GPUProbe(Context androidContext) {
        this.androidContext = null;
        this.context = EGL10.EGL_NO_CONTEXT;
        this.display = EGL10.EGL_NO_DISPLAY;
        this.egl = null;
        this.model = "";
        this.surface = EGL10.EGL_NO_SURFACE;
        this.androidContext = androidContext;
    }

    public void initialize() {
        Log.i(TAG, "initialize()");
        if (this.androidContext == null) {
            Log.w(TAG, "Instantiated with null Context. Unable to probe GPU info");
        } else {
            try {
                // "activity" is the value of Context.ACTIVITY_SERVICE.
                ActivityManager am = (ActivityManager)this.androidContext.getSystemService("activity");
                ConfigurationInfo configInfo = am.getDeviceConfigurationInfo();
                // reqGlEsVersion keeps the major version in its upper 16 bits, so 0x10000 is GLES
                // 1.0 and any lower value means no GLES support.
                if (configInfo.reqGlEsVersion < 0x10000) {
                    Log.w(TAG, "GLES is not supported on this device. Unable to probe GPU details");
                } else {
                    this.egl = (EGL10)EGLContext.getEGL();
                    if (this.egl == null) {
                        Log.w(TAG, "EGLContext returned a null EGL instance");
                    } else {
                        this.display = this.egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
                        if (this.display == EGL10.EGL_NO_DISPLAY) {
                            Log.w(TAG, "No display found");
                        } else {
                            // Receives the EGL major and minor version from eglInitialize; the
                            // same array is reused below as the output of eglQueryContext.
                            int[] version = new int[2];
                            if (!this.egl.eglInitialize(this.display, version)) {
                                Log.w(TAG, "EGL initialization failed");
                            } else {
                                // An attribute list holding only EGL_NONE puts no constraints on
                                // the config, and just the first match is requested.
                                int[] configSpec = new int[]{EGL10.EGL_NONE};
                                EGLConfig[] configs = new EGLConfig[1];
                                if (!this.egl.eglChooseConfig(this.display, configSpec, configs, 1, null)) {
                                    Log.w(TAG, "Failed to choose an EGLConfig");
                                } else {
                                    this.context = this.egl.eglCreateContext(this.display, configs[0], EGL10.EGL_NO_CONTEXT, new int[]{EGL10.EGL_NONE});
                                    if (this.context == EGL10.EGL_NO_CONTEXT) {
                                        Log.w(TAG, "Failed to create an EGLContext");
                                    } else {
                                        // Acts as a check that the new context is usable; it
                                        // writes the config ID into version[0], which is read only
                                        // by the failure log.
                                        if (this.egl.eglQueryContext(this.display, this.context, EGL10.EGL_CONFIG_ID, version)) {
                                            // Attribute pairs width=1 and height=1, ended by
                                            // EGL_NONE; the surface is needed only so the context
                                            // can be made current.
                                            int[] surfaceAttr = new int[5];
                                            surfaceAttr[0] = EGL10.EGL_WIDTH;
                                            surfaceAttr[1] = 1;
                                            surfaceAttr[2] = EGL10.EGL_HEIGHT;
                                            surfaceAttr[3] = 1;
                                            surfaceAttr[4] = EGL10.EGL_NONE;
                                            this.surface = this.egl.eglCreatePbufferSurface(this.display, configs[0], surfaceAttr);
                                            if (this.surface == EGL10.EGL_NO_SURFACE) {
                                                Log.w(TAG, "Failed to create EGL surface");
                                            } else if (!this.egl.eglMakeCurrent(this.display, this.surface, this.surface, this.context)) {
                                                Log.w(TAG, "Failed to make the EGL surface current");
                                            } else {
                                                // glGetString needs a current context on this
                                                // thread, which is why the surface was made current
                                                // first; the context stays current until terminate.
                                                this.model = GLES10.glGetString(GLES10.GL_RENDERER);
                                            }
                                        } else {
                                            Log.w(TAG, "Test query of the EGL context failed" + version[0]);
                                        }

                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Releases in reverse order of creation: surface, then context, then the display connection,
     * resetting each handle to its sentinel so a repeated call skips the work. If initialize never
     * obtained a display, nothing is released.
     */
    public void terminate() {
        Log.i(TAG, "terminate()");
        if (this.display != EGL10.EGL_NO_DISPLAY) {
            if ((this.surface != EGL10.EGL_NO_SURFACE)
                    && (!this.egl.eglDestroySurface(this.display, this.surface))) {
                Log.w(TAG, "eglDestroySurface failed");
            }

            this.surface = EGL10.EGL_NO_SURFACE;
            if ((this.context != EGL10.EGL_NO_CONTEXT)
                    && (!this.egl.eglDestroyContext(this.display, this.context))) {
                Log.w(TAG, "eglDestroyContext failed");
            }

            this.context = EGL10.EGL_NO_CONTEXT;
            if (!this.egl.eglTerminate(this.display)) {
                Log.w(TAG, "eglTerminate failed");
            }

            this.display = EGL10.EGL_NO_DISPLAY;
        }

    }

    @Override
    public void finalize() {
        if ((this.display != EGL10.EGL_NO_DISPLAY)
                || (this.surface != EGL10.EGL_NO_SURFACE)
                || (this.context != EGL10.EGL_NO_CONTEXT))
            Log.e(TAG, "Instance is being destroyed but terminate was never called");
    }

    /**
     * Empty string until initialize succeeds; after that, the renderer string reported by the
     * driver.
     */
    public String model() {
        return model;
    }
}
