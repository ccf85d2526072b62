/*
 * Stand-in for the HP print SDK's PrintJobData (com.hp.mss.hpprint, not served): the item to print
 * and the job name shown in the print queue.
 */
package com.hp.mss.hpprint.model;

import android.content.Context;

public class PrintJobData {

    private final Context context;
    private final PrintItem printItem;
    private String jobName;

    public PrintJobData(Context context, PrintItem printItem) {
        this.context = context;
        this.printItem = printItem;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public String getJobName() {
        return jobName;
    }

    public PrintItem getPrintItem() {
        return printItem;
    }
}
