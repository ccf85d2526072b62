/*
 * Stand-in for the HP print SDK's PrintUtil (com.hp.mss.hpprint, not served). It hands the job's
 * bitmap to Android's own printing through the support library's PrintHelper.
 */
package com.hp.mss.hpprint.util;

import android.app.Activity;
import android.support.v4.print.PrintHelper;

import com.hp.mss.hpprint.model.PrintItem;
import com.hp.mss.hpprint.model.PrintJobData;

public class PrintUtil {

    /**
     * Whether print metrics are sent; this stand-in sends none either way.
     */
    public static boolean sendPrintMetrics = true;

    private static PrintJobData printJobData;

    public static void setPrintJobData(PrintJobData data) {
        printJobData = data;
    }

    /**
     * Prints the bitmap of the job set last.
     */
    public static void print(Activity activity) {
        PrintItem item = printJobData.getPrintItem();
        PrintHelper printHelper = new PrintHelper(activity);
        printHelper.setScaleMode(item.getScaleType() == PrintItem.ScaleType.FIT
                ? PrintHelper.SCALE_MODE_FIT : PrintHelper.SCALE_MODE_FILL);
        printHelper.printBitmap(printJobData.getJobName(), item.getAsset().getBitmap());
    }
}
