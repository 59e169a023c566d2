/*
 * Builds the multipart/form-data text for an API call from the inherited request fields, plus the
 * header of an optional attachment part. On every call, toString recomputes checksum from method,
 * action, signature and Settings2's default id. It then writes one part per field, separated by
 * the fixed boundary.
 */
package app.net;

import java.util.Enumeration;
import java.util.Hashtable;

import app.mathutil.Md5;
import app.mathutil.Text;
import app.settings2.Settings2;
import app.texture.Encryptor;

public final class MultipartRequest extends ApiRequest {

    public byte[] data;
    public String fileName;
    public String mimeType;

    public final String attachmentHeader() {
        String result = null;
        // Null when no data is set; otherwise the header ends with a blank line so the raw bytes
        // can follow directly.
        if (data != null) {
            result = new StringBuffer()
                    .append("\r\n-----------7d4a6d158c9\r\n")
                    .append("Content-Disposition: form-data;name=\"attach\";filename=\"" + fileName + "\"\r\n")
                    .append("Content-Type: image/" + mimeType + "\r\n\r\n")
                    .toString();
        }
        return result;
    }

    @Override
    public final String toString() {
        // Hashtable rejects null values, so method, action, signature and Settings2.key must all
        // be set; its enumeration order also decides the order of the parts.
        Hashtable fields = new Hashtable();
        checksum = Md5.md5(new StringBuilder(String.valueOf(method)).append(action).append(signature).append(Settings2.getDefaultId()).toString());
        fields.put("m", method);
        fields.put("a", action);
        fields.put("s", signature);
        String payload = params.toString();
        // When encrypted is set, p carries the encoded and Encryptor-encrypted params instead of
        // the plain text.
        fields.put("p", encrypted ? Encryptor.encrypt(Text.encode(new Text(payload))).value : payload);
        fields.put("v", checksum);
        fields.put("auth", Settings2.key);

        Enumeration keys = fields.keys();
        StringBuffer body = new StringBuffer("-----------7d4a6d158c9\r\n");
        int i = 0;
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            String value = (String) fields.get(key);
            // The opening boundary is already in the buffer, so only later parts get a leading
            // separator.
            if (i != 0) {
                body.append("\r\n-----------7d4a6d158c9\r\n");
            }
            body.append("Content-Disposition: form-data; name=\"")
                    .append(key)
                    .append("\"\r\n\r\n")
                    .append(value);
            i++;
        }
        return body.toString();
    }
}
