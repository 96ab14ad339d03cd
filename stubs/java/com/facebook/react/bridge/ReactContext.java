// Stand-in for React Native's com.facebook.react.bridge.ReactContext (no React Native engine here:
// the real one needs native libraries and a JavaScript VM). It holds the native modules the
// stand-in ReactInstanceManager registered from its packages, the current activity, and the
// exception handler. No JavaScript runs: getJSModule hands out a proxy that records each call, so
// RCTDeviceEventEmitter.emit(name, data) lands in getEmittedEvents(). Tests call a module's
// @ReactMethod through callNativeMethodForTest, as JavaScript would.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReactContext extends ContextWrapper {

    /** One recorded call of a JavaScript module method (for RCTDeviceEventEmitter: emit). */
    public static final class EmittedEvent {
        public final String name;
        public final Object data;

        EmittedEvent(String name, Object data) {
            this.name = name;
            this.data = data;
        }
    }

    private final Map<String, NativeModule> mNativeModules = new LinkedHashMap<>();
    private final Map<Class<?>, Object> mJSModules = new HashMap<>();
    private final List<EmittedEvent> mEmittedEvents = Collections.synchronizedList(new ArrayList<EmittedEvent>());
    private WeakReference<Activity> mCurrentActivity;
    private NativeModuleCallExceptionHandler mNativeModuleCallExceptionHandler;

    public ReactContext(Context base) {
        super(base);
    }

    /** Called by the stand-in ReactInstanceManager with the modules its packages created. */
    public void initializeWithModules(List<NativeModule> modules) {
        synchronized (mNativeModules) {
            for (NativeModule module : modules) {
                // A later module with an existing name replaces the earlier one here, yet both
                // still get initialize(). React Native's registry rejects such a clash unless
                // overriding is allowed.
                mNativeModules.put(module.getName(), module);
            }
        }
        for (NativeModule module : modules) {
            module.initialize();
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends JavaScriptModule> T getJSModule(final Class<T> jsInterface) {
        synchronized (mJSModules) {
            Object module = mJSModules.get(jsInterface);
            if (module == null) {
                module = Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface},
                        new InvocationHandler() {
                            @Override
                            public Object invoke(Object proxy, Method method, Object[] args) {
                                if (method.getDeclaringClass() == Object.class) {
                                    if ("equals".equals(method.getName())) {
                                        return proxy == args[0];
                                    }
                                    if ("hashCode".equals(method.getName())) {
                                        return System.identityHashCode(proxy);
                                    }
                                    return jsInterface.getName() + "(recorder)";
                                }
                                // A call with no arguments is recorded under the method name, and
                                // arguments past the second are dropped.
                                String name = args != null && args.length > 0 ? String.valueOf(args[0]) : method.getName();
                                Object data = args != null && args.length > 1 ? args[1] : null;
                                mEmittedEvents.add(new EmittedEvent(name, data));
                                return null;
                            }
                        });
                mJSModules.put(jsInterface, module);
            }
            return (T) module;
        }
    }

    /** Every JavaScript module call so far, in order. */
    public List<EmittedEvent> getEmittedEvents() {
        synchronized (mEmittedEvents) {
            return new ArrayList<>(mEmittedEvents);
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
        synchronized (mNativeModules) {
            for (NativeModule module : mNativeModules.values()) {
                if (nativeModuleInterface.isInstance(module)) {
                    return (T) module;
                }
            }
        }
        // Returns null when nothing matches, whereas React Native's registry asserts that the
        // module is present.
        return null;
    }

    /**
     * Calls the @ReactMethod methodName of the module named moduleName with args, as a JavaScript
     * call through the bridge would; an exception thrown by the method goes to the
     * NativeModuleCallExceptionHandler, as on the real bridge.
     */
    public Object callNativeMethodForTest(String moduleName, String methodName, Object... args) {
        NativeModule module;
        synchronized (mNativeModules) {
            module = mNativeModules.get(moduleName);
        }
        if (module == null) {
            throw new IllegalArgumentException("No native module named " + moduleName);
        }
        int argCount = args == null ? 0 : args.length;
        for (Class<?> type = module.getClass(); type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.getName().equals(methodName) && method.isAnnotationPresent(ReactMethod.class)
                        && method.getParameterTypes().length == argCount) {
                    method.setAccessible(true);
                    try {
                        return method.invoke(module, args);
                    } catch (InvocationTargetException e) {
                        Throwable cause = e.getCause();
                        if (cause instanceof Exception) {
                            handleException((Exception) cause);
                            return null;
                        }
                        throw new RuntimeException(cause);
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        throw new IllegalArgumentException("No @ReactMethod " + methodName + " with " + argCount
                + " arguments in " + moduleName);
    }

    public void setNativeModuleCallExceptionHandler(NativeModuleCallExceptionHandler handler) {
        mNativeModuleCallExceptionHandler = handler;
    }

    public void handleException(Exception e) {
        if (mNativeModuleCallExceptionHandler != null) {
            mNativeModuleCallExceptionHandler.handleException(e);
        } else {
            throw new RuntimeException(e);
        }
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity == null ? null : mCurrentActivity.get();
    }

    public void onHostResume(Activity activity) {
        mCurrentActivity = new WeakReference<>(activity);
    }

    /**
     * Empty here; the real context calls onHostPause on its lifecycle listeners.
     */
    public void onHostPause() {
    }

    public void onHostDestroy() {
        mCurrentActivity = null;
    }

    /** Called by the stand-in ReactInstanceManager when it drops this context. */
    public void destroy() {
        List<NativeModule> modules;
        synchronized (mNativeModules) {
            modules = new ArrayList<>(mNativeModules.values());
            mNativeModules.clear();
        }
        for (NativeModule module : modules) {
            module.onCatalystInstanceDestroy();
        }
        mCurrentActivity = null;
    }
}
