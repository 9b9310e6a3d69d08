/*
 * Status of a paged view: current and last page, total line count and a dirty flag.
 */
package com.dortaria.mobile;

public interface PageStatus {
    int getCurrentPage();

    int getLastPage();

    int getTotalNumberOfLines();

    boolean isDirty();
}
