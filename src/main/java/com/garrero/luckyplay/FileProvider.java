/*
 * Subclasses the AndroidX FileProvider without adding behavior.
 */
package com.garrero.luckyplay;

public class FileProvider extends androidx.core.content.FileProvider
{

}
