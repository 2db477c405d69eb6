// Stand-in for com.necer.entity.NDate from the necer calendar library (not served on Maven
// Central). It only carries the picked day as a joda-time LocalDate, which is what the app reads.
package com.necer.entity;

import org.joda.time.LocalDate;

public class NDate {
    public LocalDate localDate;

    public NDate(LocalDate localDate) {
        this.localDate = localDate;
    }
}
