/*
 * Collects crossing parameters for a map chart and applies the submitted selection from a popup
 * window. The constructor gives the container a default id, builds a panel whose id derives from
 * it, passes the panel the model and form object, and turns off the form on both. Crossing and geo
 * strings pass straight to the panel. The static request handler reads the selected members,
 * appends the measure, pushes both to the map chart stored in the session, and writes a script
 * that reloads the opener window and closes the popup.
 */
package com.ralnoro.servlet.tbeans.dataselectors.crossing.html;

import com.ralnoro.actionprovider.HttpActionProvider;
import com.ralnoro.servlet.tbeans.dataselectors.html.AbstractSelectorContainer;
import com.ralnoro.servlet.tbeans.olapgraphics.html.OLAPESRIMapChart;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

/**
 * The MapCrossingSelector is used to specify the crossing parameters for maps.
 */
public class MapCrossingSelector extends AbstractSelectorContainer {
	private MapCrossingSelectorPanel dataSelectorPanel;
	
	/**
	 * Creates a new MapCrossingSelector.
	 * @param name 
	 */
	public MapCrossingSelector(String name) {
		this();
	}

	/**
	 * Creates a new MapCrossingSelector.
	 */
	public MapCrossingSelector() {
		super();

		String id = getId();
		
		// The default id "mcSel" gives the panel the id "mcSel_panel", which matches the
		// "mcSel_paneltreeList" parameter that servletInvocationMethod reads.
		setId(id == null ? "mcSel" : id);
		dataSelectorPanel = new MapCrossingSelectorPanel(getId()+"_panel");
		Object model = getSelectorModel();
		if (model != null) 
			dataSelectorPanel.setSelectorModel(model);
		
		dataSelectorPanel.setFormObject(getFormObject());

	    dataSelectorPanel.setFormEnabled(false);
	    setDataSelectorPanel(dataSelectorPanel);
	
	    setFormEnabled(false);
    
	    setSelectorButtonIds(getId());
    
	    // Runs only after setDataSelectorPanel, because the helper reaches the panel through
	    // getDataSelectorPanel.
	    _setLocaleDependentProperties(getLocale());
	    	
	}


	protected void setComponents() {
		
	}
	



	
    public void setCrossing(String[] crossing) {

    		if (dataSelectorPanel != null) {
    			dataSelectorPanel.setCrossing(crossing);
    		}
    	
    }

    public void setGeoString(String geoString) {

    		if (dataSelectorPanel != null) {
    			dataSelectorPanel.setGeoString(geoString);
    		}
    	
    }

		
	
	protected void setLocaleDependentProperties(Locale locale) {
		super.setLocaleDependentProperties(locale);
		_setLocaleDependentProperties(locale);
	}
	
	private void _setLocaleDependentProperties(Locale locale) {
		getDataSelectorPanel().setLocale(locale);
	}


	public void write(PrintWriter out) throws IOException {
		super.write(out);
	
	}

	/**
	 * Servlet invocation method 
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @throws ServletException
	 * @throws IOException
	 */
	public static void servletInvocationMethod(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		Object obj = request.getParameterValues("mcSel_paneltreeList");
		String controllerURL = null;
		
		if (obj != null && obj instanceof String[]) {
			String[] members = (String[])obj;
			// A single value of "null" (any case) means no members were selected, so the list
			// becomes empty.
			if (members.length == 1 && members[0].equalsIgnoreCase("null")) {
				members = new String[0];
			}
			// One extra slot holds the measure at the end; for members A and B the array has
			// length 3 with the measure at index 2, and that slot stays null if no measure
			// parameter was sent.
			String[] crossingInformation = new String[members.length + 1];
			for (int i=0; i<members.length; i++) {
				crossingInformation[i] = members[i];
			}
			HttpSession session = request.getSession();
			OLAPESRIMapChart map = (OLAPESRIMapChart)session.getAttribute("ESRIMap");
			if (map != null) {
				// Any exception here is ignored and leaves controllerURL null, so the script below
				// falls back to reloading the opener.
				try {
					HttpActionProvider ap = (HttpActionProvider)map.getActionProvider();
					if (ap != null) {
						obj = request.getParameter(ap.getParameterPrefix() + "measure");
						if (obj != null && obj instanceof String) {
							crossingInformation[members.length] = (String)obj;
						}
						
						map.setCrossing(crossingInformation);
						
						controllerURL = ap.getControllerURL();
					}
				}
				catch (Exception ex) {
					
				}
				
			}
		}
		
		PrintWriter out = response.getWriter();
		out.println("<script>");
		     // The opener goes to the controller URL when one was found; otherwise it reloads its
		     // own current address.
		     if (controllerURL != null) {
		    	 out.println("opener.window.location=\"" + controllerURL + "\";");
		     }
		     else {
			     out.println("opener.window.location=window.opener.location.href;");
		     }
		out.println("window.close();");
		out.println("</script>");
	}

	
	
}
