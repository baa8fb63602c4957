/** Real bitmaps, so arrows are recognised and screenshots drawn as on a device. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package com.re.huaweibandmaps;

import org.robolectric.annotation.GraphicsMode;
