package app.ocr.vision;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Adds each entry of the task's params to every request it initializes.
 */
public class ApiParamsInitializer extends b.h.c.b.a.a.c_2 {
    public final OcrTask visionTask;

    public ApiParamsInitializer(OcrTask visionTask, String key) {
        super(key);
        this.visionTask = visionTask;
    }

    @Override
    public void b(b.h.c.b.a.a.b_2<?> request) throws IOException {
        HashMap<String, String> map = this.visionTask.params;
        // A null params map adds nothing to the request.
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                request.e_3.f(key, value);
            }
        }
    }
}
