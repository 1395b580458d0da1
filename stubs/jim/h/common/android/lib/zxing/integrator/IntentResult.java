// Stand-in for the zxing IntentIntegrator library's IntentResult; not that library.
package jim.h.common.android.lib.zxing.integrator;

public class IntentResult {
    private final String contents;

    IntentResult(String contents) {
        this.contents = contents;
    }

    public String getContents() {
        return contents;
    }
}
