// Stand-in for the native 3D renderer's Java wrapper: it renders nothing and keeps only the state
// the app reads back (the scene it was given, the scene info B, the view it is shown in).
// Obfuscated names are kept as the app spells them; g, h, f(String), a(String, String), b(String)
// and l are the same calls as the readable ones beside them.
package com.melvinia.core;

import android.content.Context;
import android.os.Handler;

import com.melvinia.core.wallpaper.E3dGLSurfaceView;

import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class JellyFishNativeWrapper {

    /** A loaded scene. */
    public static class Scene {
        public final String path;

        public Scene(String path) {
            this.path = path;
        }
    }

    /** Where a scene is read from: a the source type ("FileSystem", "Zip"), b the folder, c the file. */
    public static class b {
        public String a;
        public String b;
        public String c;
    }

    protected final Context D;
    protected b B;
    protected Scene E;
    public Scene currentScene;
    private E3dGLSurfaceView view;

    public JellyFishNativeWrapper(Context context, Handler handler) {
        D = context;
    }

    /** Called by E3dGLSurfaceView when the wrapper is set on it. */
    public void attachView(E3dGLSurfaceView view) {
        this.view = view;
    }

    /** The view this wrapper is shown in, or null. */
    public E3dGLSurfaceView a() {
        return view;
    }

    /** Surface created; the stand-in view calls it with null arguments. */
    public void a(GL10 gl, EGLConfig config) {
    }

    /** Fills B with the default scene; subclasses override it. */
    public void f() {
    }

    /** Loads the default scene named by f(). */
    public void c() {
        f();
        if (B != null && B.b != null) {
            loadScene(B.b);
        }
    }

    public void o() {
    }

    public void p() {
    }

    public void a(double frameInterval) {
    }

    public void a(String type, String source, String close, String resize, String lock, String unlock) {
    }

    public void c(String mode) {
    }

    public void c(boolean flag) {
    }

    /** A command to the engine; the stand-in answers with an empty string. */
    public String a(int cmd, String content) {
        return "";
    }

    public void unloadScene() {
        currentScene = null;
    }

    public void g() {
        unloadScene();
    }

    public void releaseResources() {
    }

    public void h() {
        releaseResources();
    }

    public void setLocale(Locale locale) {
    }

    public void setChannel(String channel) {
    }

    public void f(String channel) {
        setChannel(channel);
    }

    public void addResourceLocation(String type, String location) {
    }

    public void a(String type, String location) {
        addResourceLocation(type, location);
    }

    public void loadScene(String path) {
        currentScene = new Scene(path);
    }

    public void b(String path) {
        loadScene(path);
    }

    public void initScene() {
    }

    /** Sets up the scene at path (loading it if it is not the current one) and returns it. */
    public Scene a(String path) {
        if (currentScene == null || !path.equals(currentScene.path)) {
            loadScene(path);
        }
        initScene();
        return currentScene;
    }

    public void startRendering() {
    }

    public void l() {
        startRendering();
    }
}
