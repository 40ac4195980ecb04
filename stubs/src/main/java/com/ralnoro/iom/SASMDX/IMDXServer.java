// Stand-in for the SAS OLAP server's MDX interface (IOM SASMDX.IMDXServer): runs MDX queries against the
// server's cubes and describes them. The server behind it is com.ralnoro.iom.SASMDX.OLAPServer.
package com.ralnoro.iom.SASMDX;

import com.ralnoro.iom.SASIOMDefs.GenericError;

public interface IMDXServer {

    /** Answers an MDX query (WITH, SELECT ... ON axes, FROM, WHERE) with its axes and cells. */
    MDXResult executeMDX(String mdx) throws GenericError;

    /** The names of the cubes the server holds. */
    String[] getCubeNames();

    /** The cube of the name (case-insensitive), or null: its dimensions, levels, members and measures. */
    Cube getCube(String name);

    /** Gives up the caller's reference to the server. */
    void _release();
}
