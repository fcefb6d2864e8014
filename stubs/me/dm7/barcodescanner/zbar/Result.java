// Stand-in for the ZBar scanner (me.dm7.barcodescanner.zbar): one decoded barcode.
package me.dm7.barcodescanner.zbar;

public class Result {
    private final String contents;
    private final BarcodeFormat format;

    public Result(String contents, BarcodeFormat format) {
        this.contents = contents;
        this.format = format;
    }

    public String getContents() {
        return contents;
    }

    public BarcodeFormat getBarcodeFormat() {
        return format;
    }
}
