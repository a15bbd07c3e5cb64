package com.elvotia.app;

import android.content.Context;

/**
 * OpenCV 기반 PS연산
 */
public class PSOpenCV
{
    /**
     * matSrc and matDst arrive as raw long values; Java performs no check on them before the
     * native call.
     */
    public native static void enhanceDocument(Context ctx, long matSrc, long matDst, int alphaUpperPercentage, int alphaLowerPercentage);

    public native static void enhancePhoto(Context ctx, long matSrc, long matDst, int alphaUpperPercentage, int alphaLowerPercentage, int r);
}
