/*
 * Plain mutable holder for an export's format, name and path strings.
 */
package com.cydalin.filmorago.caption;

public class ExportInfo {
    public String format;
    public String name;
    public String path;
}
