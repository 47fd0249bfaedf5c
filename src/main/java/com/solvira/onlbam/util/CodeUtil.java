/*
 * Holds fixed lookup tables that pair numeric codes with display labels for regions, body types
 * (separate for men and women), report reasons, board report reasons and board categories, and
 * turns positions or codes into those labels. Most lookups take an array position, catch an
 * out-of-range access, print the stack trace and return a placeholder instead of throwing.
 * getUserDesc combines several of these lookups with fields of a user JSONObject into one " |
 * "-joined profile line. The tables are public, non-final static arrays shared by every caller.
 */
package com.solvira.onlbam.util;

import com.solvira.onlbam.bean.CodeBean;

import org.json.JSONObject;

public class CodeUtil {

    /**
     * Read 1-based by getRegionName, so area code 1 maps to the first entry here.
     */
    public static String[] region_codes = {
            "서울",
            "경기",
            "인천",
            "부산",
            "대구",
            "울산",
            "대전",
            "광주",
            "세종",
            "강원",
            "경남",
            "경북",
            "전남",
            "전북",
            "충남",
            "충북",
            "제주"
    };

    /**
     * Codes 11–16 here and 21–26 in the women's table do not overlap, which lets getBodyName
     * search both tables with a single code.
     */
    public static CodeBean[] body_codes_man = {
            new CodeBean(11, "마른"),
            new CodeBean(12, "슬림탄탄"),
            new CodeBean(13, "보통"),
            new CodeBean(14, "조금통통"),
            new CodeBean(15, "근육질"),
            new CodeBean(16, "건장한")
    };

    public static CodeBean[] body_codes_woman = {
            new CodeBean(21, "마른"),
            new CodeBean(22, "슬림탄탄"),
            new CodeBean(23, "보통"),
            new CodeBean(24, "살짝볼륨"),
            new CodeBean(25, "글래머"),
            new CodeBean(26, "통통"),
    };

    /**
     * Codes are not contiguous (they jump to 10 and 99), so a list position is not the code;
     * callers must convert a position with getReportCode.
     */
    public static CodeBean[] codeReportArr = {
            new CodeBean(1, "프로필 사진 불량"),
            new CodeBean(2, "프로필 사진 도용"),
            new CodeBean(3, "애인이 있거나 기혼자"),
            new CodeBean(4, "프로필 허위 정보 있음"),
            new CodeBean(5, "프로필 연락처 있음"),
            new CodeBean(6, "채팅/문자/전화 폭력"),
            new CodeBean(10, "지인 차단 요청"),
            new CodeBean(99, "기타")
    };

    public static CodeBean[] codeReportBoardArr = {
            new CodeBean(80, "밤스타 사진/글 불량"),
            new CodeBean(81, "밤스타 사진/글 광고"),
            new CodeBean(99, "기타")
    };

    public static CodeBean[] codeCategoryArr = {
            new CodeBean(1, "일상생활"),
            new CodeBean(2, "여행"),
            new CodeBean(3, "맛집"),
    };

    /**
     * Labels come out in table order, so position i in a list built from this array matches
     * getReportCode(i) and getReportCodeName(i).
     */
    public static String[] getReportCodeNameArr(){
        String[] str = new String[codeReportArr.length];
        for(int i = 0; i < codeReportArr.length; i++){
            str[i] = codeReportArr[i].codeName;
        }
        return str;
    }

    public static String[] getBamStarCodeNameArr(){
        String[] str = new String[codeCategoryArr.length];
        for(int i = 0; i < codeCategoryArr.length; i++){
            str[i] = codeCategoryArr[i].codeName;
        }
        return str;
    }

    /**
     * Offset is an array position, not a code: offset 6 returns the label for code 10, and an
     * offset outside 0–7 is caught and yields "-".
     */
    public static String getReportCodeName(int offset){
        try{
            return codeReportArr[offset].codeName;
        }catch (Exception e){
            e.printStackTrace();
        }

        return "-";
    }

    /**
     * Returns -1 when the offset falls outside the table.
     */
    public static int getReportCode(int offset){
        try{
            return codeReportArr[offset].code;
        }catch (Exception e){
            e.printStackTrace();
        }

        return -1;
    }

    public static int getBamStarCategoryCode(int offset){
        try{
            return codeCategoryArr[offset].code;
        }catch (Exception e){
            e.printStackTrace();
        }

        return -1;
    }

    public static String getBamStarCategoryName(int offset){
        try{
            return codeCategoryArr[offset].codeName;
        }catch (Exception e){
            e.printStackTrace();
        }

        return "-";
    }

    public static String[] getReportBoardCodeNameArr(){
        String[] str = new String[codeReportBoardArr.length];
        for(int i = 0; i < codeReportBoardArr.length; i++){
            str[i] = codeReportBoardArr[i].codeName;
        }
        return str;
    }

    public static String getReportBoardCodeName(int offset){
        try{
            return codeReportBoardArr[offset].codeName;
        }catch (Exception e){
            e.printStackTrace();
        }

        return "-";
    }

    public static int getReportBoardCode(int offset){
        try{
            return codeReportBoardArr[offset].code;
        }catch (Exception e){
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Subtracting one makes the input 1-based; 0 or anything above 17 throws inside the try and
     * returns the placeholder label that getUserDesc later compares against.
     */
    public static String getRegionName(int offset){
        try{
            return region_codes[offset-1];
        }catch (Exception e){
            e.printStackTrace();
        }

        return "지역(무)";
    }

    public static String[] getBodyType_Man(){
        String[] str = new String[body_codes_man.length];
        for(int i = 0; i < body_codes_man.length; i++){
            str[i] = body_codes_man[i].codeName;
        }
        return str;
    }

    public static String[] getBodyType_Woman(){
        String[] str = new String[body_codes_woman.length];
        for(int i = 0; i < body_codes_woman.length; i++){
            str[i] = body_codes_woman[i].codeName;
        }
        return str;
    }

    /**
     * Searches by code rather than position; a code found in neither table leaves the empty
     * string, and the placeholder is returned only if an exception occurs.
     */
    public static String getBodyName(int bodyCode){
        try{
            String body = "";
            for(CodeBean codeBean: body_codes_man){
                if(codeBean.code == bodyCode){
                    body = codeBean.codeName;
                    break;
                }
            }

            for(CodeBean codeBean: body_codes_woman){
                if(codeBean.code == bodyCode){
                    body = codeBean.codeName;
                    break;
                }
            }

            return body;
        }catch (Exception e){
            e.printStackTrace();
        }

        return "체형(무)";
    }

    public static String getUserDesc(JSONObject user){
        String areaCodeName = CodeUtil.getRegionName(JSONUtil.getInteger(user, "area_cd"));
        // Counts the birth year itself as age 1, so a user born in the previous year gets 2.
        int age = FormatUtil.getCurrentYear() - JSONUtil.getInteger(user, "birth_y") + 1;
        // A birth year later than the current year gives a negative age, which is clamped to 0 so
        // it is treated as missing below.
        if(age <= 0) age = 0;
        int height = JSONUtil.getInteger(user, "height", 0);
        String job = JSONUtil.getString(user, "job");
        String body = CodeUtil.getBodyName(JSONUtil.getInteger(user, "body_code"));

        // The three-part form survives only when both age and height are positive.
        String result = String.format("%s | %s | %s", areaCodeName, age + "세", height + "cm");

        // When age or height is missing, the line is rebuilt from only the known parts; the region
        // is dropped if its lookup returned the placeholder.
        if(age < 1 || height < 1){

            if(!areaCodeName.equals("지역(무)")){
                result = areaCodeName;
            }else{
                result = "";
            }

            if(age > 0){
                // A separator is added only after existing text, so the result never starts with "
                // | ".
                if(!FormatUtil.isNullorEmpty(result)) result += " | ";
                result += age + "세";
            }
            if(height > 0){
                if(!FormatUtil.isNullorEmpty(result)) result += " | ";
                result += height + "cm";
            }
        }

        // A job of "-" counts as absent.
        if(!FormatUtil.isNullorEmpty(job) && !job.equals("-")){
            if(!FormatUtil.isNullorEmpty(result)) result += " | ";
            result += job;
        }
        // Body is empty when body_code matched no table entry, so nothing is appended.
        if(!FormatUtil.isNullorEmpty(body)){
            if(!FormatUtil.isNullorEmpty(result)) result += " | ";
            result += body;
        }

        return result;
    }

    /**
     * Reads the same fields as getUserDesc, but the result depends only on the region: its label,
     * or an empty string when the lookup failed.
     */
    public static String getUserDescBefore(JSONObject user){
        String areaCodeName = CodeUtil.getRegionName(JSONUtil.getInteger(user, "area_cd"));
        int age = FormatUtil.getCurrentYear() - JSONUtil.getInteger(user, "birth_y") + 1;
        int height = JSONUtil.getInteger(user, "height", 0);
        String job = JSONUtil.getString(user, "job");
        String body = CodeUtil.getBodyName(JSONUtil.getInteger(user, "body_code"));

        String result = "";

        if(!areaCodeName.equals("지역(무)")){
            result = areaCodeName;
        }else{
            result = "";
        }

        return result;
    }

    /**
     * Any code other than E, N, K or G returns "-"; a null code throws from equals.
     */
    public static String getSnsName(String snsCode){
        if(snsCode.equals("E")){
            return "일반 이메일";
        }else if(snsCode.equals("N")){
            return "네이버";
        }else if(snsCode.equals("K")){
            return "카카오톡";
        }else if(snsCode.equals("G")){
            return "구글";
        }else{
            return "-";
        }
    }

}
