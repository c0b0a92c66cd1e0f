package com.cynedor.app.main.report;

/**
 * Has no members and extends nothing, so it adds no behaviour of its own.
 */
public class MyWebChromeClient
{
}
