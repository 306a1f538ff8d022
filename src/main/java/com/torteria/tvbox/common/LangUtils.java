package com.torteria.tvbox.common;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"WeakerAccess", "SameParameterValue", "unused"})
public abstract class LangUtils {
    // Fixed tail of every priority list, appended last in this order.
    public static final String[] defaultLanguages = new String[]{"lit", "rus", "eng", "pol", "deu"};
    // Each selected language adds one fallback; "lit" and "eng" point at each other, so either
    // brings in the other.
    public static final HashMap<String, String> fallbackLanguages = new HashMap<String, String>() {{
        put("lit", "eng");
        put("eng", "lit");
        put("rus", "lit");
        put("pol", "rus");
        put("deu", "lit");
    }};

    // Maps ISO 639-2 three-letter codes, both T and B forms where they differ, to ISO 639-1
    // two-letter codes; read-only after class init.
    public static final Map<String, String> iso3ToIso2;

    static {
        Map<String, String> map = new HashMap<>();
        map.put("aar", "aa"); // Afar
        map.put("abk", "ab"); // Abkhazian
        map.put("ave", "ae"); // Avestan
        map.put("afr", "af"); // Afrikaans
        map.put("aka", "ak"); // Akan
        map.put("amh", "am"); // Amharic
        map.put("arg", "an"); // Aragonese
        map.put("ara", "ar"); // Arabic
        map.put("asm", "as"); // Assamese
        map.put("ava", "av"); // Avaric
        map.put("aym", "ay"); // Aymara
        map.put("aze", "az"); // Azerbaijani
        map.put("bak", "ba"); // Bashkir
        map.put("bel", "be"); // Belarusian
        map.put("bul", "bg"); // Bulgarian
        map.put("bih", "bh"); // Bihari languages
        map.put("bis", "bi"); // Bislama
        map.put("bam", "bm"); // Bambara
        map.put("ben", "bn"); // Bengali
        map.put("bod", "bo"); // Tibetan, T
        map.put("tib", "bo"); // Tibetan, B
        map.put("bre", "br"); // Breton
        map.put("bos", "bs"); // Bosnian
        map.put("cat", "ca"); // Catalan; Valencian
        map.put("che", "ce"); // Chechen
        map.put("cha", "ch"); // Chamorro
        map.put("cos", "co"); // Corsican
        map.put("cre", "cr"); // Cree
        map.put("ces", "cs"); // Czech, T
        map.put("cze", "cs"); // Czech, B
        map.put("chu", "cu"); // Church Slavic; Old Slavonic; Church Slavonic; Old Bulgarian; Old Church Slavonic
        map.put("chv", "cv"); // Chuvash
        map.put("cym", "cy"); // Welsh, T
        map.put("wel", "cy"); // Welsh, B
        map.put("dan", "da"); // Danish
        map.put("deu", "de"); // German, T
        map.put("ger", "de"); // German, B
        map.put("div", "dv"); // Dhivehi; Dhivehi
        map.put("dzo", "dz"); // Dzongkha
        map.put("ewe", "ee"); // Ewe
        map.put("ell", "el"); // Modern Greek, T
        map.put("gre", "el"); // Modern Greek, B
        map.put("eng", "en"); // English
        map.put("epo", "eo"); // Esperanto
        map.put("spa", "es"); // Spanish
        map.put("est", "et"); // Estonian
        map.put("baq", "eu"); // Basque, B
        map.put("eus", "eu"); // Basque, T
        map.put("fas", "fa"); // Persian, T
        map.put("per", "fa"); // Persian, B
        map.put("ful", "ff"); // Fulah
        map.put("fin", "fi"); // Finnish
        map.put("fij", "fj"); // Fijian
        map.put("fao", "fo"); // Faroese
        map.put("fra", "fr"); // French, T
        map.put("fre", "fr"); // French, B
        map.put("fry", "fy"); // Western Frisian
        map.put("gle", "ga"); // Irish
        map.put("gla", "gd"); // Gaelic; Scottish Gaelic
        map.put("glg", "gl"); // Galician
        map.put("grn", "gn"); // Guarani
        map.put("guj", "gu"); // Gujarati
        map.put("glv", "gv"); // Manx
        map.put("hau", "ha"); // Hausa
        map.put("heb", "he"); // Hebrew
        map.put("hin", "hi"); // Hindi
        map.put("hmo", "ho"); // Hiri Motu
        map.put("hrv", "hr"); // Croatian
        map.put("hat", "ht"); // Haitian; Haitian Creole
        map.put("hun", "hu"); // Hungarian
        map.put("arm", "hy"); // Armenian, B
        map.put("hye", "hy"); // Armenian, T
        map.put("her", "hz"); // Herero
        map.put("ina", "ia"); // Interlingua (International Auxiliary Language Association)
        map.put("ind", "id"); // Indonesian
        map.put("ile", "ie"); // Interlingue; Occidental
        map.put("ibo", "ig"); // Igbo
        map.put("iii", "ii"); // Sichuan Yi; Nuosu
        map.put("ipk", "ik"); // Inupiaq
        map.put("ido", "io"); // Ido
        map.put("ice", "is"); // Icelandic
        map.put("isl", "is"); // Icelandic
        map.put("ita", "it"); // Italian
        map.put("iku", "iu"); // Inuktitut
        map.put("jpn", "ja"); // Japanese
        map.put("jav", "jv"); // Javanese
        map.put("geo", "ka"); // Georgian, B
        map.put("kat", "ka"); // Georgian, T
        map.put("kon", "kg"); // Kongo
        map.put("kik", "ki"); // Kikuyu; Gikuyu
        map.put("kua", "kj"); // Kuanyama; Kwanyama
        map.put("kaz", "kk"); // Kazakh
        map.put("kal", "kl"); // Kalaallisut; Greenlandic
        map.put("khm", "km"); // Central Khmer
        map.put("kan", "kn"); // Kannada
        map.put("kor", "ko"); // Korean
        map.put("kau", "kr"); // Kanuri
        map.put("kas", "ks"); // Kashmiri
        map.put("kur", "ku"); // Kurdish
        map.put("kom", "kv"); // Komi
        map.put("cor", "kw"); // Cornish
        map.put("kir", "ky"); // Kirghiz; Kyrgyz
        map.put("lat", "la"); // Latin
        map.put("ltz", "lb"); // Luxembourgish; Letzeburgesch
        map.put("lug", "lg"); // Ganda
        map.put("lim", "li"); // Limburgan; Limburger; Limburgish
        map.put("lin", "ln"); // Lingala
        map.put("lao", "lo"); // Lao
        map.put("lit", "lt"); // Lithuanian
        map.put("lub", "lu"); // Luba-Katanga
        map.put("lav", "lv"); // Latvian
        map.put("mlg", "mg"); // Malagasy
        map.put("mah", "mh"); // Marshallese
        map.put("mao", "mi"); // Maori, B
        map.put("mri", "mi"); // Maori, T
        map.put("mac", "mk"); // Macedonian, B
        map.put("mkd", "mk"); // Macedonian, T
        map.put("mal", "ml"); // Malayalam
        map.put("mon", "mn"); // Mongolian
        map.put("mar", "mr"); // Marathi
        map.put("may", "ms"); // Malay, B
        map.put("msa", "ms"); // Malay, T
        map.put("mlt", "mt"); // Maltese
        map.put("bur", "my"); // Burmese, B
        map.put("mya", "my"); // Burmese, T
        map.put("nau", "na"); // Nauru
        map.put("nob", "nb"); // Bokmål, Norwegian; Norwegian Bokmål
        map.put("nde", "nd"); // North Ndebele
        map.put("nep", "ne"); // Nepali
        map.put("ndo", "ng"); // Ndonga
        map.put("dut", "nl"); // Dutch; Flemish, B
        map.put("nld", "nl"); // Dutch; Flemish, T
        map.put("nno", "nn"); // Norwegian Nynorsk; Nynorsk, Norwegian
        map.put("nor", "no"); // Norwegian
        map.put("nbl", "nr"); // South Ndebele
        map.put("nav", "nv"); // Navajo; Navaho
        map.put("nya", "ny"); // Chichewa; Chewa; Nyanja
        map.put("oci", "oc"); // Occitan (post 1500); Provençal
        map.put("oji", "oj"); // Ojibwa
        map.put("orm", "om"); // Oromo
        map.put("ori", "or"); // Oriya
        map.put("oss", "os"); // Ossetian; Ossetic
        map.put("pan", "pa"); // Panjabi; Punjabi
        map.put("pli", "pi"); // Pali
        map.put("pol", "pl"); // Polish
        map.put("pus", "ps"); // Pushto; Pashto
        map.put("por", "pt"); // Portuguese
        map.put("que", "qu"); // Quechua
        map.put("roh", "rm"); // Romansh
        map.put("run", "rn"); // Rundi
        map.put("ron", "ro"); // Romanian; Moldavian; Moldovan, T
        map.put("rum", "ro"); // Romanian; Moldavian; Moldovan, B
        map.put("rus", "ru"); // Russian
        map.put("kin", "rw"); // Kinyarwanda
        map.put("san", "sa"); // Sanskrit
        map.put("srd", "sc"); // Sardinian
        map.put("snd", "sd"); // Sindhi
        map.put("sme", "se"); // Northern Sami
        map.put("sag", "sg"); // Sango
        map.put("sin", "si"); // Sinhala; Sinhalese
        map.put("slo", "sk"); // Slovak, B
        map.put("slk", "sk"); // Slovak, T
        map.put("slv", "sl"); // Slovenian
        map.put("smo", "sm"); // Samoan
        map.put("sna", "sn"); // Shona
        map.put("som", "so"); // Somali
        map.put("alb", "sq"); // Albanian, B
        map.put("sqi", "sq"); // Albanian, T
        map.put("srp", "sr"); // Serbian
        map.put("ssw", "ss"); // Swati
        map.put("sot", "st"); // Sotho, Southern
        map.put("sun", "su"); // Sundanese
        map.put("swe", "sv"); // Swedish
        map.put("swa", "sw"); // Swahili
        map.put("tam", "ta"); // Tamil
        map.put("tel", "te"); // Telugu
        map.put("tgk", "tg"); // Tajik
        map.put("tha", "th"); // Thai
        map.put("tir", "ti"); // Tigrinya
        map.put("tuk", "tk"); // Turkmen
        map.put("tgl", "tl"); // Tagalog
        map.put("tsn", "tn"); // Tswana
        map.put("ton", "to"); // Tonga (Tonga Islands)
        map.put("tur", "tr"); // Turkish
        map.put("tso", "ts"); // Tsonga
        map.put("tat", "tt"); // Tatar
        map.put("twi", "tw"); // Twi
        map.put("tah", "ty"); // Tahitian
        map.put("uig", "ug"); // Uighur; Uyghur
        map.put("ukr", "uk"); // Ukrainian
        map.put("urd", "ur"); // Urdu
        map.put("uzb", "uz"); // Uzbek
        map.put("ven", "ve"); // Venda
        map.put("vie", "vi"); // Vietnamese
        map.put("vol", "vo"); // Volapük
        map.put("wln", "wa"); // Walloon
        map.put("wol", "wo"); // Wolof
        map.put("xho", "xh"); // Xhosa
        map.put("yid", "yi"); // Yiddish
        map.put("yor", "yo"); // Yoruba
        map.put("zha", "za"); // Zhuang; Chuang
        map.put("chi", "zh"); // Chinese, B
        map.put("zho", "zh"); // Chinese, T
        map.put("zul", "zu"); //  Zulu
        iso3ToIso2 = Collections.unmodifiableMap(map);
    }

    public static String getLocaleIso3Language(Context c) {
        // Without a Context the JVM default locale is used; otherwise the first configured app
        // locale.
        Locale locale = c == null
            ? Locale.getDefault()
            : c.getResources().getConfiguration().getLocales().get(0);
        return locale == null
            ? "eng"
            : locale.getISO3Language();
    }

    // Returns the language's display name in the app locale, or its ISO3 code when no Context is
    // given; empty code gives "".
    public static String getLanguageDisplayName(Context c, String code) {
        if (TextUtils.isEmpty(code)) {
            return "";
        }
        String result = null;
        try {
            Locale locale = new Locale(code);
            result = c != null
                ? locale.getDisplayLanguage(c.getResources().getConfiguration().getLocales().get(0))
                : locale.getISO3Language();
        } catch (Exception e) {
            // Any failure falls back to the raw code, which then triggers the country lookup below
            // for two-letter codes.
            result = code;
        }
        // If the result equals the code, the name could not be resolved.
        boolean wasISO2 = code.equalsIgnoreCase(result);
        // Two-letter codes such as "gb" or "ee" may be country codes; the first available locale
        // with that country supplies the name.
        if (wasISO2 && code.length() == 2) {
            // if the two-letter code matches a country code, use that locale's language name
            for (Locale locale : Locale.getAvailableLocales()) {
                if (code.equalsIgnoreCase(locale.getCountry())) {
                    try {
                        result = c != null
                            ? locale.getDisplayLanguage(c.getResources().getConfiguration().getLocales().get(0))
                            : locale.getISO3Language();
                    } catch (Exception ignored) {
                        result = code;
                    }
                    break;
                }
            }
        }
        return result;
    }

    // Same order as buildLanguagePriority, but each code is turned into its two-letter form where
    // known and joined with commas, e.g. "en,lt,de".
    public static String buildLanguageList(String defaultLanguage, String playerLanguage, String muxerLanguage, boolean allowDefaultAsFallback) {
        Set<String> languages = buildLanguagePriority(defaultLanguage, playerLanguage, muxerLanguage, allowDefaultAsFallback);
        ArrayList<String> iso2Codes = new ArrayList<>(languages.size());
        for (String l : languages) {
            String iso2 = iso3ToIso2.get(l);
            iso2Codes.add(iso2 != null ? iso2 : l);
        }
        return TextUtils.join(",", iso2Codes);
    }

    /**
     * Build language priority based on user-defined default language, player and muxer settings
     * @param defaultLanguage language ISO 639-2 code (3 letters)
     * @param playerLanguage language ISO 639-2 code (3 letters), "und" for no preferred language
     * @param muxerLanguage language ISO 639-2 code (3 letters), "und" for no preferred language
     * @param allowDefaultAsFallback whether defaultLanguage is put first instead of after the player and muxer languages
     * @return list of ISO 639-2 codes (3 letters), starting from most preferred, to select from
     */
    public static LinkedHashSet<String> buildLanguagePriority(String defaultLanguage, String playerLanguage, String muxerLanguage, boolean allowDefaultAsFallback) {
        // Empty inputs are normalised; null inputs throw, since isEmpty is called on them.
        if (defaultLanguage.isEmpty()) {
            defaultLanguage = "eng";
        }
        if (playerLanguage.isEmpty()) {
            playerLanguage = "und";
        }
        if (muxerLanguage.isEmpty()) {
            muxerLanguage = "und";
        }
        LinkedHashSet<String> languages = new LinkedHashSet<>();
        if (allowDefaultAsFallback) {
            languages.add(defaultLanguage);
        }
        // "und" means no preference and is replaced by the default, so it never enters the set.
        if ("und".equals(playerLanguage)) {
            playerLanguage = defaultLanguage;
        }
        languages.add(playerLanguage);
        if ("und".equals(muxerLanguage)) {
            muxerLanguage = defaultLanguage;
        }
        languages.add(muxerLanguage);
        if (!allowDefaultAsFallback) {
            languages.add(defaultLanguage);
        }
        // A copy is extended while the original is iterated, so fallbacks come after all selected
        // languages and fallbacks of fallbacks are not added.
        LinkedHashSet<String> languages1 = new LinkedHashSet<>(languages);
        // now add the fallback languages of the selected ones
        for (String language : languages) {
            if (fallbackLanguages.containsKey(language)) {
                languages1.add(fallbackLanguages.get(language));
            }
        }
        // finally append the compiled list of default languages
        Collections.addAll(languages1, defaultLanguages);
        return languages1;
    }

    // Maps two codes that are commonly country codes to their language codes: "gb" to "en", "ee"
    // to "et". Other entries, nulls included, pass through unchanged.
    public static ArrayList<String> normalizeLanguageCodes(List<String> codes) {
        ArrayList<String> normalized = new ArrayList<>();
        for (String code : codes) {
            if ("gb".equalsIgnoreCase(code)) {
                normalized.add("en");
            } else if ("ee".equalsIgnoreCase(code)) {
                normalized.add("et");
            } else {
                normalized.add(code);
            }
        }
        return normalized;
    }

    // Returns at most 4 languages: first those matching the priority list, then the rest in their
    // given order. Lists under 2 entries are returned as the same object, not copied.
    public static List<String> selectTopLanguages(String defaultLanguage, String audioLanguage, ArrayList<String> availableLanguages) {
        LinkedList<String> topLanguages = new LinkedList<>();
        if (availableLanguages.size() < 2) {
            return availableLanguages;
        }
        // The device locale is the default here and the passed default stands in the player slot,
        // so the explicit preference ranks first when set.
        Set<String> languagePriority = buildLanguagePriority(getLocaleIso3Language(null), defaultLanguage, audioLanguage, false);
        ArrayList<String> iso2Priority = new ArrayList<>(languagePriority.size());
        for (String l : languagePriority) {
            String iso2 = iso3ToIso2.get(l);
            iso2Priority.add(iso2 != null ? iso2 : l);
        }
        // Working on a copy so removals do not change the caller's list; remove takes only the
        // first equal entry, so a duplicate can later fill a slot again.
        ArrayList<String> remainingLanguages = new ArrayList<>(availableLanguages);
        // first, select languages based on priority, but only 4 top ones
        int acquiredLanguages = 0;
        for (Iterator<String> it = iso2Priority.iterator(); it.hasNext() && acquiredLanguages < 4;) {
            String language = it.next();
            // Priority codes are in two-letter form, so they only match available entries in that
            // same form.
            if (!TextUtils.isEmpty(language) && remainingLanguages.remove(language)) {
                topLanguages.add(language);
                acquiredLanguages++;
            }
        }
        // second, fill up to 4 with the remaining languages in their original order
        for (Iterator<String> it = remainingLanguages.iterator(); it.hasNext() && acquiredLanguages < 4;) {
            String language = it.next();
            // Empty or null entries are skipped and never counted toward the limit of 4.
            if (!TextUtils.isEmpty(language)) {
                topLanguages.add(language);
                acquiredLanguages++;
            }
        }
        return topLanguages;
    }
}
