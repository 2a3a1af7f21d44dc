package jp.co.zenvanex.iabplugin;

public final class R {
    public static final class string {
        public static final int app_name = 2131427328;
    }

    private R() {
    }
}
