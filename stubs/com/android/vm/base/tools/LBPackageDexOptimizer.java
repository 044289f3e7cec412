// Stand-in for the cloning engine's dex optimizer com.android.vm.base.tools.LBPackageDexOptimizer
// (the engine is not to be had). It precompiles nothing: optimize answers that no output was made.
package com.android.vm.base.tools;

import android.content.Context;

public class LBPackageDexOptimizer {
    private static LBPackageDexOptimizer instance;

    public static synchronized LBPackageDexOptimizer getInstance(Context context) {
        if (instance == null) {
            instance = new LBPackageDexOptimizer();
        }
        return instance;
    }

    public boolean optimize(String packageName, String dexPath, String outputDir, String instructionSet,
                            String compilerFilter, String classLoaderContext) {
        return false;
    }
}
