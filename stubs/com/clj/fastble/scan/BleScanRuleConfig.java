// Stand-in for FastBle's BleScanRuleConfig (not served by Maven Central): the scan settings the
// drivers hand to BleManager.initScanRule.
package com.clj.fastble.scan;

public class BleScanRuleConfig {

    private long mScanTimeOut;

    public static class Builder {
        private long mScanTimeOut = 10000;

        public Builder setScanTimeOut(long timeOut) {
            mScanTimeOut = timeOut;
            return this;
        }

        public BleScanRuleConfig build() {
            BleScanRuleConfig config = new BleScanRuleConfig();
            config.mScanTimeOut = mScanTimeOut;
            return config;
        }
    }
}
