/*
 * Plain holder for a title and a subtitle string; both start as null and the setters store any
 * value unchecked.
 */
package com.alvorio.dailyhoroscope.model;

public class Heading {

    private String title;
    private String subtitle;

        public void setTitle(String title){
            this.title = title;
        }

        public void setSubtitle(String subtitle){
            this.subtitle = subtitle;
        }

        public String getTitle(){
            return title;
        }

        public String getSubtitle(){
            return subtitle;
        }
}
