/*
 * Converts between emoji numbers, three-digit codes such as "001" and text markers such as
 * "[001.png]". parseEmojiSpanString finds each marker in a message and replaces it with an image
 * span. The image is the drawable that ResUtil finds under Constant.EMOJI.PREFIX plus the code,
 * scaled to 3.5 times the TextView's text size.
 */
package com.elvano.yzplaysdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.elvano.yzplaysdk.constant.Constant;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情工具类
 */
public class EmojiUtil {
    /**表情[000.png]的长度*/
    private static final int emojiStrLength = 9;

    /**
     * 补齐3位，如1变成001，12变成012
     * @param num
     * @return
     */
    public static String getEmojiCode(int num) {
        // Numbers outside 0 to 999 return the empty string. For example, 7 gives "007", 42 gives
        // "042" and 1000 gives "".
        String string = "";
        if (num >= 0 && num < 10){
            string = "00" + num;
        }else if (num >= 10 && num <100){
            string = "0" + num;
        }else if (num >= 100 && num < 1000){
            string = num + "";
        }
        return string;
    }

    /**
     *
     * @param code 如001
     * @return [001.png]
     */
    public static String getEmotionStr(String code){
        // Inverse of getEmojiKey, so "012" becomes "[012.png]".
        return "[" + code + ".png]";
    }

    /**
     *
     * @param emotionStr [000.png]
     * @return 000
     */
    public static String getEmojiKey(String emotionStr){
        if (emotionStr.matches("\\[\\d{3}.png\\]")){
            // Drops the leading "[" and the trailing ".png]". "[012.png]" has length 9, so
            // substring(1, 4) gives "012". Input that does not match returns "".
            return emotionStr.substring(1, emotionStr.length() - 5);
        }
        return "";
    }

    /**
     * 返回包含表情的SpannableString
     */
    public static SpannableString parseEmojiSpanString(Context context, String content, TextView textView){
        // 表情图片的大小是3.5倍的TextView的文字大小
        int size = (int) (textView.getTextSize() * 3.5f);
        SpannableString sb = new SpannableString(content);
        Pattern pattern = Pattern.compile("\\[\\d{3}.png\\]");
        final Matcher matcher = pattern.matcher(sb);
        // Each match is handled on its own. A marker whose resource id is 0, or whose lookup
        // throws, is skipped and stays as plain text.
        while (matcher.find()){
            String c = matcher.group();
            int start = matcher.start();
            int id = 0;
            try {
                id = getEmojiResId(context, getEmojiKey(c));
                if (id == 0){
                    continue;
                }
            }catch (Exception e){
                continue;
            }
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);
            // Scaled to a square of side size. For example, a 40px text size gives 140 by 140.
            bitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);
            ImageSpan imageSpan = new ImageSpan(bitmap, ImageSpan.ALIGN_BASELINE);
            // The span covers a fixed 9 characters, which is the length of every matched marker.
            sb.setSpan(imageSpan, start, start + emojiStrLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        return sb;
    }

    public static int getEmojiResId(Context context, String emojiKey){
        // Returns whatever id ResUtil gives for the prefixed name. parseEmojiSpanString treats 0
        // as not found.
        return ResUtil.getMipmapId(context, Constant.EMOJI.PREFIX + emojiKey);
    }
}
