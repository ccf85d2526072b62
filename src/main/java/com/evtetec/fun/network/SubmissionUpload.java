/*
 * Uploads a media file in two requests: it first posts a submission request to a campaign's
 * submissions URL, then sends the file as multipart to the upload URL that the first response
 * returns. Both requests carry the same client name, version and Authorization value, built from
 * the application's header plus the given token. Nothing is sent until the returned Observable is
 * subscribed.
 */
package com.evtetec.fun.network;

import com.evtetec.fun.AndroidApplication;
import com.evtetec.fun.network.models.PrepareUploadRequest;
import com.evtetec.fun.network.models.PrepareUploadResponse;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Observable;
import rx.functions.Func1;

public class SubmissionUpload {
    ApiAdapter apiAdapter;

    public SubmissionUpload(ApiAdapter apiAdapter) {
        this.apiAdapter = apiAdapter;
    }

    /**
     * Maps the extension after the last dot to a MIME type, matching case-sensitively: "clip.mp4"
     * gives video/mp4, while "clip.MP4", "a.jpeg" or a name with no dot give null, which then goes
     * into the prepare request as the type.
     */
    private String getFileTypeFromFileName(String filename) {
        if (filename != null) {
            int dotposition = filename.lastIndexOf('.');
            if (dotposition < 0) {
                return null;
            }
            if (filename.substring(dotposition).equals(".mp4")) {
                return "video/mp4";
            } else if (filename.substring(dotposition).equals(".jpg")) {
                return "image/jpg";
            } else if (filename.substring(dotposition).equals(".png")) {
                return "image/png";
            }
        }
        return null;
    }

    public Observable<Object> upload(final String version, final String packageName, String filename, String name, String state, final String disneyIdTokenString, String submissionID, ProgressRequestBody.UploadCallbacks progressTarget) {

        // name and state travel as the submission's metadata map in the prepare request.
        HashMap<String, Object> map = new HashMap<>();
        map.put("name", name);
        map.put("state", state);

        final PrepareUploadRequest prepareUploadRequest = new PrepareUploadRequest(getFileTypeFromFileName(filename), map);
        URL gaeURL = null;
        try {
            // A non-empty submissionID becomes the campaign path segment; null or empty falls back
            // to a fixed campaign.
            if (submissionID != null && !submissionID.equals("")) {
                gaeURL = new URL("https://ugc.example/campaigns/" + submissionID + "/submissions");
            } else {
                gaeURL = new URL("https://ugc.example/campaigns/581283c3e4b016bd98eb5332/submissions");
            }
        } catch (MalformedURLException e) {
            // It should NOT happen...
        }
        final File file = new File(filename);

        // A null token still produces the header, with nothing after the equals sign.
        final String disneyidHeader = AndroidApplication.getGAEHeader() + ", DisneyID token=" + (disneyIdTokenString != null ? disneyIdTokenString : "");

        // The file and progressTarget are handed to ProgressRequestBody, which becomes the body of
        // the file part below.
        ProgressRequestBody requestBody = new ProgressRequestBody(file, progressTarget);

        // MultipartBody.Part is used to send also the actual file name
        final MultipartBody.Part filePart = MultipartBody.Part.createFormData("upload", file.getName(), requestBody);
        // A separate text part also carries the bare file name, sent as the filename field.
        final RequestBody filenamePart = RequestBody.create(MediaType.parse("multipart/form-data"), file.getName());

        // flatMap starts the upload only after the prepare call emits its response, and the
        // returned Observable emits the upload's raw response body; an error in either step ends
        // the chain with that error.
        return apiAdapter.prepareUploadSubmission(gaeURL.toString(),
                packageName,
                version,
                disneyidHeader,
                "application/vnd.diugc.submission_create+json;version=1.0",
                "gzip",
                "application/vnd.diugc.submission+json;version=1.0",
                prepareUploadRequest)
                .flatMap(new Func1<PrepareUploadResponse, Observable<?>>() {

                             @Override
                             public Observable<?> call(final PrepareUploadResponse prepareUploadResponse) {
                                 // The upload goes to whatever URL the prepare response supplies,
                                 // with the same identity headers as the first step.
                                 return apiAdapter.uploadSubmission(
                                         prepareUploadResponse.getUploadURL(),
                                         packageName,
                                         version,
                                         disneyidHeader,
                                         "gzip",
                                         "application/vnd.diugc.submission+json;version=1.0",
                                         filenamePart,
                                         filePart);
                             }
                         }

                );
    }
}
