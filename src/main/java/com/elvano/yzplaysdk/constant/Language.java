/*
 * Models the supported languages as a fixed set of instances, each wrapping a language tag string.
 * The private constructor means only the fourteen constants below exist, and ALL_LANGUAGES lists
 * them for isLanguage and getAllLanguages. equals compares tags, while isLanguage checks identity
 * against that list.
 */
package com.elvano.yzplaysdk.constant;

public class Language {

    private String languageTag;

    public static final Language CHINESE_SIMPLIFIED = new Language("zh");
    public static final Language CHINESE_TRADITIONAL = new Language("zh-Hant-CN");
    public static final Language ENGLISH = new Language("en");
    public static final Language GERMAN = new Language("de");
    public static final Language SPANISH = new Language("es");
    public static final Language FRENCH = new Language("fr");
    public static final Language INDONESIAN = new Language("id");
    public static final Language ITALIAN = new Language("it");
    public static final Language POLISH = new Language("pl");
    public static final Language PORTUGUESE = new Language("pt");
    public static final Language RUSSIAN = new Language("ru");
    public static final Language THAI = new Language("th");
    public static final Language TURKISH = new Language("tr");
    public static final Language VIETNAMESE = new Language("vi");

    /**
     * Declared after the constants because static fields initialize in source order; placed above
     * them, the array would hold nulls.
     */
    private static  Language[] ALL_LANGUAGES = new Language[]{
            CHINESE_SIMPLIFIED,
            CHINESE_TRADITIONAL,
            ENGLISH,
            GERMAN,
            SPANISH,
            FRENCH,
            INDONESIAN,
            ITALIAN,
            POLISH,
            PORTUGUESE,
            RUSSIAN,
            THAI,
            TURKISH,
            VIETNAMESE
    };

    private Language(String languageTag){
        this.languageTag = languageTag;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null){
            return  false;
        }else if (obj instanceof Language){
            Language language = (Language) obj;
            return this.languageTag.equals(language.getLanguageTag());
        }else{
            return  false;
        }
    }

    public String getLanguageTag(){
        return languageTag;
    }

    /**
     * Uses == rather than equals, so it is true only for one of the listed constants; null, or any
     * object not in the array, gives false.
     */
    public static boolean isLanguage(Language language){
        for (Language l : ALL_LANGUAGES){
            if (l == language){
                return  true;
            }
        }
        return  false;
    }

    public static Language[] getAllLanguages(){
        return ALL_LANGUAGES;
    }

    /**
     * The constants are shared, so changing a tag here changes what equals and getLanguageTag
     * report wherever that constant is used.
     */
    public void setLanguageTag(String languageTag) {
        this.languageTag = languageTag;
    }
}
