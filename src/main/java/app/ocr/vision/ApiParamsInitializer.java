/*
 * Vision request initializer that hands the API key to its base class. Before each request, it
 * copies every entry of the owning OcrTask's params map into the HTTP headers. A null map adds
 * nothing, and an entry replaces any header of the same name.
 */
package app.ocr.vision;

import com.google.api.services.vision.v1.VisionRequest;
import com.google.api.services.vision.v1.VisionRequestInitializer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ApiParamsInitializer extends VisionRequestInitializer {
    public final OcrTask visionTask;

    public ApiParamsInitializer(OcrTask visionTask, String key) {
        super(key);
        this.visionTask = visionTask;
    }

    @Override
    protected void initializeVisionRequest(VisionRequest<?> request) throws IOException {
        HashMap<String, String> map = this.visionTask.params;
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                request.getRequestHeaders().set(key, value);
            }
        }
    }
}
