package com.quavafen.quavafen;

import org.robolectric.annotation.GraphicsMode;

/**
 * The start with native graphics, writing a PNG of each tab (x86_64: Robolectric's native graphics
 * library may be missing on Linux Arm). Kept out of the test suite; run it by name (README).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreenshot extends StartProgram {
}
