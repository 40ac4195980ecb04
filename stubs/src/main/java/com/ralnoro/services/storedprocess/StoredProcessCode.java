// Stand-in for the SAS code of a stored process: what the stored process server stand-in runs. It gets
// the parameter values by name and writes its log.
package com.ralnoro.services.storedprocess;

import java.util.Map;

public interface StoredProcessCode {

    void run(Map parameters, StringBuffer log) throws Exception;
}
