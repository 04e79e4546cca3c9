/*
 * Control settings: type 2 marks paired products; httpUrl on the last control is the next page
 * URL.
 */
package com.elvator.velmerio.tgwidgetgroup.model;

public class Prop {

    public int type;

    public String httpUrl;
}
