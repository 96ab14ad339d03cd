/*
 * Drives the device torch through the legacy android.hardware.Camera API. The constructor opens
 * the camera and starts a preview on the given surface. turnOn and turnOff switch the flash mode,
 * and torchOn records the last change that succeeded. release stops the preview and frees the
 * camera. After release, turn calls hit a null camera, the exception is caught, and they return
 * false.
 */
package com.quavafen.assist;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.quavafen.quavafen.application.QuavafenApplication;

public class FlashlightController {
    private Camera camera;
    /**
     * Set only after setParameters succeeds, so a failed change leaves it as it was. The turn
     * methods use it to skip redundant calls.
     */
    private boolean torchOn;

    public FlashlightController(SurfaceHolder surfaceHolder) {
        startPreview(surfaceHolder);
    }
    
    /**
     * Returns true only when the torch was off and the new flash mode took effect. If the torch is
     * already on, it returns false without touching the camera.
     */
    public boolean turnOn() {
        boolean result = false;
        if(!torchOn) {
            try {
                Camera.Parameters params = camera.getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(params);
                torchOn = true;
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    
    public boolean turnOff() {
        boolean result = false;
        if(torchOn) {
            try {
                Camera.Parameters params = camera.getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(params);
                torchOn = false;
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * open camera and start the preview on the given surface
     * 
     * @param surfaceHolder surface that shows the preview
     */
    private void startPreview(SurfaceHolder surfaceHolder) {
        try {
            // A camera that failed to open is tried again here. Camera.open returning null skips
            // the preview, so later turn calls fail.
            if (camera == null) {
                camera = Camera.open();
            }
            if (camera != null) {
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
            }
        } catch (Exception e) {
            e.printStackTrace();
            String msg = e.getMessage();
            // A failure to reach the camera service is shown as a permission toast. Other failures
            // are only logged.
            if(msg != null && msg.contains("Fail to connect to camera service")) {
                Toast.makeText(QuavafenApplication.getContext(), "请打开闪光灯（相机）权限", Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    public void release() {
        if (camera != null) {
            try {
                camera.stopPreview();
                camera.release();
            } catch (Exception e) {
            }
            // Cleared even when stop or release throws, so a second release does nothing.
            camera = null;
        }
    }
    
    public boolean isTorchOn() {
        return torchOn;
    }
}
