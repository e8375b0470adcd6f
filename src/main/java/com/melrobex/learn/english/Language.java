package com.melrobex.learn.english;

/**
 * A translation target: the name shown in the list and the code sent to the translation server.
 */
public class Language {
    private String name;
    private String code;

    /**
     * Neither value is checked. The tests expect French to carry code "fr".
     */
    public Language(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
