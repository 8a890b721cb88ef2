/*
 * Holds one ride history row as five display strings, filled by HistoryActivity from the server's
 * JSON keys of the same names.
 */
package com.brivotia.mallakydriver;

class HistoryItem {
    String ClientName,RideDate,RideDistance,RideDuration,FareTotal;

    HistoryItem(String ClientName, String RideDate, String RideDistance, String RideDuration, String FareTotal) {
        this.ClientName = ClientName;
        this.RideDate = RideDate;
        this.RideDistance = RideDistance;
        this.RideDuration = RideDuration;
        this.FareTotal = FareTotal;
    }
}
