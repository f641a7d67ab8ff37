/*
 * Holds one request record as eight public strings and converts it to and from a single line
 * joined by the "*Элемент" separator. The string constructor reads the pieces by position in the
 * same order toString writes them, so the two must change together.
 */
package com.sydalor.carguarantee.items;

public class ItemRequest {
    public String requestStatus;
    public String creatorFIO;
    public String last_screen;
    public String event_id;
    public String create_time;
    public String create_date;
    public String serial_number;
    public String all_photos;

    public ItemRequest(String requestStatus,  String creatorFIO, String last_screen, String event_id, String create_time,
                       String create_date, String serial_number, String all_photos)
    {
        this.requestStatus = requestStatus;
        this.creatorFIO = creatorFIO;
        this.last_screen = last_screen;
        this.event_id = event_id;
        this.create_time = create_time;
        this.create_date = create_date;
        this.serial_number = serial_number;
        this.all_photos = all_photos;
    }

    /**
     * Needs at least eight pieces or an ArrayIndexOutOfBoundsException is thrown; any pieces past
     * the eighth are dropped. The asterisk is escaped because split takes a regex.
     */
    public ItemRequest(String stringItem)
    {
        // limit -1 keeps trailing empty fields so toString() output always parses back
        String[] parts = stringItem.split("\\*Элемент", -1);
        this.requestStatus = parts[0];
        this.creatorFIO = parts[1];
        this.last_screen = parts[2];
        this.event_id = parts[3];
        this.create_time = parts[4];
        this.create_date = parts[5];
        this.serial_number = parts[6];
        this.all_photos = parts[7];
    }

    @Override
    public String toString() {
        // A null field is written as the text "null" and reads back as that text, not as null.
        return requestStatus + "*Элемент" + creatorFIO + "*Элемент" + last_screen + "*Элемент" +
                event_id + "*Элемент" + create_time + "*Элемент" + create_date + "*Элемент" +
                serial_number + "*Элемент" + all_photos;
    }
}
