/*
 * Single-element list holding the one AnnotateImageRequest that OcrTask sends. The constructor
 * encodes the task's bitmap as JPEG at quality 90 and stores the bytes as base64 image content. It
 * adds the language hint as the only hint when that is non-empty. It requests TEXT_DETECTION with
 * at most 10 results. It runs on whichever thread builds it, doInBackground in OcrTask, and needs
 * a non-null bitmap.
 */
package app.ocr.vision;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.api.services.vision.v1.model.AnnotateImageRequest;
import com.google.api.services.vision.v1.model.Feature;
import com.google.api.services.vision.v1.model.Image;
import com.google.api.services.vision.v1.model.ImageContext;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class VisionRequestList extends ArrayList<AnnotateImageRequest> {

    public final OcrTask task;

    public VisionRequestList(OcrTask visionTask) {
        super();
        task = visionTask;
        AnnotateImageRequest request = new AnnotateImageRequest();
        Image image = new Image();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        task.bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
        byte[] bytes = baos.toByteArray();
        image.encodeContent(bytes);
        request.setImage(image);
        if (!TextUtils.isEmpty(task.languageHint)) {
            ImageContext imageContext = new ImageContext();
            imageContext.setLanguageHints(new ArrayList<String>() {
                {
                    add(task.languageHint);
                }
            });
            request.setImageContext(imageContext);
        }
        request.setFeatures(new ArrayList<Feature>() {
            {
                Feature feature = new Feature();
                feature.setType("TEXT_DETECTION");
                feature.setMaxResults(10);
                add(feature);
            }
        });
        add(request);
    }
}
