// Stand-in for the Umeng update SDK's update description; the stand-in never has an update, so it carries nothing.
package com.umeng.update;

public class UpdateResponse {
}
