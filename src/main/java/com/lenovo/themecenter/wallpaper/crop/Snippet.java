/*
 * Declares an entry point whose main method does nothing with its arguments.
 */
package com.lenovo.themecenter.wallpaper.crop;

public class Snippet {
    
    public static void main(String[] args) {
    }

}
