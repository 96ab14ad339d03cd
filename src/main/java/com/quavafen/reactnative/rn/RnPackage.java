/*
 * Supplies RN with one NativeAppInterface module per page, set with the page's package and task
 * key. The module stays listed in RnViewRegistry under that key until release is called. Each
 * createNativeModules call destroys the previous module and replaces it, so the registry entry for
 * the key always points at the newest module.
 */
package com.quavafen.reactnative.rn;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's RN package: registers NativeAppInterface as the native module "XmBridge" of one page,
 * told the page's bundle package and task key.
 */
public class RnPackage implements ReactPackage {

    private final String pkgName;
    private final String taskId;
    private NativeAppInterface module;

    public RnPackage(String pkgName, String taskId) {
        this.pkgName = pkgName;
        this.taskId = taskId;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // On a repeated call, for instance when the RN context is built again, the old module is
        // destroyed before the new one is made.
        if (module != null) {
            module.destory();
        }
        module = new NativeAppInterface(reactContext);
        module.setPkgName(pkgName);
        module.setTaskId(taskId);
        // put overwrites the entry under the same task key.
        RnViewRegistry.getInstance().put(taskId, module);
        List<NativeModule> modules = new ArrayList<>();
        modules.add(module);
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // The package adds no native views of its own.
        return Collections.emptyList();
    }

    /**
     * The page is gone: its module lets go of the context and leaves the registry.
     */
    public void release() {
        if (module != null) {
            module.destory();
            module = null;
        }
        // The entry is removed even when no module was ever created. When this was the last page,
        // the result callback is cleared as well.
        RnViewRegistry.getInstance().remove(taskId);
    }
}
