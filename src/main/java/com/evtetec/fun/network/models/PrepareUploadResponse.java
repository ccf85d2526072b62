/*
 * Gson model of the reply to an upload preparation, holding an upload URL, size constraints and
 * metadata. getEffectiveUploadMaxSize turns the constraints into a byte count: it returns the
 * numeric maximum when that is zero or more, and otherwise parses the uploadSize string with its
 * kb, mb or gb suffix.
 */
package com.evtetec.fun.network.models;

import com.google.gson.annotations.SerializedName;

public class PrepareUploadResponse {

    @SerializedName("uploadURL")
    private String uploadURL;

    @SerializedName("constraints")
    private Constraints constraints;

    @SerializedName("metadata")
    private String metadata;


    public String getUploadURL() {
        return uploadURL;
    }

    public class Constraints {

        @SerializedName("uploadSizeMax")
        private long uploadSizeMax;

        @SerializedName("uploadSize")
        private String uploadSize;

        public String getUploadSize() {
            return uploadSize;
        }

        public long getUploadSizeMax() {
            return uploadSizeMax;
        }
    }

    public long getEffectiveUploadMaxSize() {
        if(constraints==null)
        {
            // With no constraints object the method returns 1 instead of failing.
            return 1;
        }
        long effectiveSizeMax = constraints.getUploadSizeMax();
        // a negative max means the limit is given as a string such as "10mb"
        if(effectiveSizeMax<0) {
            String valString = constraints.getUploadSize();
            if (valString == null) {
                valString = "";
            }
            String effectiveString = "";
            int multiplier = 1;
            // Suffixes are matched case-sensitively and checked in kb, mb, gb order, and the
            // number is the text before the first match. For example, "10mb" gives 10 * 1048576 =
            // 10485760. With no suffix, or with a null string, effectiveString stays empty and
            // Integer.valueOf throws NumberFormatException.
            if(valString.contains("kb"))
            {
                effectiveString= valString.substring(0,valString.indexOf("kb"));
                multiplier = 1024;
            }
            else if(valString.contains("mb"))
            {
                effectiveString = valString.substring(0,valString.indexOf("mb"));
                multiplier = 1024*1024;
            }
            else if(valString.contains("gb"))
            {
                effectiveString = valString.substring(0,valString.indexOf("gb"));
                multiplier = 1024*1024*1024;
            }
            int intString = Integer.valueOf(effectiveString.trim());
            // The cast to long happens before the multiplication, so values of 2gb and above do
            // not overflow int.
            effectiveSizeMax = (long) intString*multiplier;
        }
        return effectiveSizeMax;
    }

}
