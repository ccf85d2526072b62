package com.evtetec.id.android.gintonic.aspect;

/**
 * Plain-Java form of the tracing aspect. The traced methods call it directly: aspectOf() gives the
 * single instance and the accessor below builds the line that is logged after each timed call.
 */
public class TraceAspect {

    private static final TraceAspect INSTANCE = new TraceAspect();

    private TraceAspect() {
    }

    public static TraceAspect aspectOf() {
        return INSTANCE;
    }

    /**
     * Accessor with the name the woven code calls.
     */
    public static String ajc$inlineAccessMethod$com_evtetec_id_android_gintonic_aspect_TraceAspect$com_evtetec_id_android_gintonic_aspect_TraceAspect$buildLogMessage(String methodName, long methodDuration) {
        return buildLogMessage(methodName, methodDuration);
    }

    /**
     * For example ("onResume", 12) gives "Gintonic --> onResume --> [12ms]".
     */
    private static String buildLogMessage(String methodName, long methodDuration) {
        StringBuilder message = new StringBuilder();
        message.append("Gintonic --> ");
        message.append(methodName);
        message.append(" --> ");
        message.append("[");
        message.append(methodDuration);
        message.append("ms]");
        return message.toString();
    }
}
