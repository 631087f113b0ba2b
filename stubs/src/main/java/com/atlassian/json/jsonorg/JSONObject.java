package com.atlassian.json.jsonorg;

/**
 * Stand-in for Atlassian's repackaged org.json JSONObject: hands on to org.json.
 */
public class JSONObject extends org.json.JSONObject {
}
