/*
 * Static helpers for hex encoding, HMAC-SHA256 and SHA-256 digests. Two factories build
 * TransformTypeModel lists whose cmd strings hold codec options or audio filter chains, and
 * entries with no cmd keep it null.
 */
package com.taltarex.yoidz.rings.media;

import com.taltarex.yoidz.rings.entity.TransformTypeModel;

import java.security.MessageDigest;
import java.util.ArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HashAudioUtils {
    /**
     * Masks each byte with 0xFF so negatives map to 0..255, then left-pads single digits: byte -1
     * gives "ff" and byte 10 gives "0a", so the output is always twice the input length.
     */
    public static String toHex(byte[] buffer) {
        final StringBuilder sb = new StringBuilder();
        for (byte b : buffer) {
            String hex = Integer.toHexString(b & 0xFF);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString().toLowerCase();
    }

    /**
     * Encodes msg with the platform default charset and returns the 32-byte MAC, or null after
     * printing the trace if the algorithm or key is rejected.
     */
    public static byte[] hmacSha256(byte[] key, String msg) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            SecretKeySpec secret_key = new SecretKeySpec(key, mac.getAlgorithm());
            mac.init(secret_key);
            return mac.doFinal(msg.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns 64 lowercase hex characters on success and "" when the digest throws.
     */
    public static String sha256Hex(String s) {
        String result = "";
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(s.getBytes());
            result = toHex(md.digest());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static ArrayList<TransformTypeModel> getDefaultTransformTypes() {
        ArrayList<TransformTypeModel> arrayList = new ArrayList<>();
        arrayList.add(new TransformTypeModel("MP3"));
        arrayList.add(new TransformTypeModel("WAV"));
        TransformTypeModel pcm = new TransformTypeModel("PCM");
        // Options for raw signed 16-bit little-endian samples, one channel, 16000 Hz; the MP3, WAV
        // and AAC entries carry no command.
        pcm.setCmd("-acodec pcm_s16le -f s16le -ac 1 -ar 16000");
        arrayList.add(pcm);

        arrayList.add(new TransformTypeModel("AAC"));

        return arrayList;
    }

    public static ArrayList<TransformTypeModel> getEffectTransformTypes() {
        ArrayList<TransformTypeModel> arrayList = new ArrayList<>();
        arrayList.add(new TransformTypeModel("正常"));
        TransformTypeModel funny = new TransformTypeModel("搞怪");
        // Each asetrate factor 2^(n/12), the ratio of n equal-tempered semitones, is paired with
        // atempo at its reciprocal. For n=10, 48000*1.498 ≈ 71920 and atempo ≈ 0.667, and the
        // later entries use -6, 6 and -10 the same way.
        funny.setCmd("asetrate=48000*2^(10/12),atempo=1/2^(10/12),aecho=0.8:0.9:1000:0.3");
        arrayList.add(funny);

        TransformTypeModel uncle = new TransformTypeModel("大叔");
        uncle.setCmd("asetrate=48000*2^(-6/12),atempo=1/2^(-6/12)");
        arrayList.add(uncle);
        TransformTypeModel girl = new TransformTypeModel("萝莉");
        girl.setCmd("asetrate=48000*2^(6/12),atempo=1/2^(6/12)");
        arrayList.add(girl);
        TransformTypeModel robot = new TransformTypeModel("机器人");
        robot.setCmd("asetrate=48000*2^(-10/12),atempo=1/2^(-10/12),aecho=0.8:0.88:6:0.4");
        arrayList.add(robot);
        TransformTypeModel ethereal = new TransformTypeModel("空灵");
        ethereal.setCmd("aecho=0.8:0.88:60:0.4");
        arrayList.add(ethereal);
        TransformTypeModel mixed = new TransformTypeModel("混合");
        mixed.setCmd("aecho=0.8:0.9:1000|1800:0.3|0.25");
        arrayList.add(mixed);
        TransformTypeModel horror= new TransformTypeModel("恐怖");
        horror.setCmd("asetrate=48000*2^(-10/12),atempo=1/2^(-10/12),aecho=0.8:0.9:1000:0.3");
        arrayList.add(horror);
        return arrayList;
    }

}
