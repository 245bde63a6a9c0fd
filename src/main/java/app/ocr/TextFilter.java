/*
 * Joins recognized lines into sentences. A line that is not last keeps its line break if it ends
 * in ! : ; . or ?, other non-empty lines are joined with a space, and empty lines that are not
 * last are dropped. The result then goes through AppUtils.cleanText.
 */
package app.ocr;

import android.util.Log;

import app.util.AppUtils;

public class TextFilter {

    public static String filterText(String text) {
        String result = "";
        if (text == null) return result;
        String[] lines = text.split("\n");
        if (lines.length > 0) {
            for (int i = 0; i < lines.length; i++) {
                Log.e("filter2", "..." + lines[i] + "...");
                if (i == lines.length - 1) {
                    // The last line is added as it is, even when empty.
                    result = result + lines[i];
                    break;
                } else {
                    if (lines[i].length() > 0) {
                        String endChar = lines[i].substring(lines[i].length() - 1);
                        if ("!:;.?".contains(endChar)) {
                            result = result + lines[i] + "\n";
                        } else {
                            result = result + lines[i] + " ";
                        }
                    }
                }
            }

        } else {
            // Only text made solely of line breaks splits into no lines, and it is returned
            // unchanged.
            result = text;
        }
        Log.e("filter","filter:" + result);
        result = AppUtils.cleanText(result);
        return result;
    }
}
