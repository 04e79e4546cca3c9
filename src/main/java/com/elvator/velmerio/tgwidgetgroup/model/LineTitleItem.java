/*
 * Data of a LineTitle control, holding the title checked for visibility.
 */
package com.elvator.velmerio.tgwidgetgroup.model;

public class LineTitleItem {

    public String title;

}
