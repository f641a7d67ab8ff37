package com.sydalor.carguarantee.api;

/**
 * One field of a POST request: its name and its value.
 */
public class Param {
    public String name;
    public String value;

    public Param(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
