/*
 * Fluent builder that fills one PvStatisDao.Scp with site and page; getScp returns that same
 * instance rather than a new one.
 */
package com.elvator.velmerio.common;

import com.elvator.velmerio.http.PvStatisDao;

public class SpcBuilder {
	private PvStatisDao.Scp scp;
	
	public SpcBuilder(){
		scp = new PvStatisDao.Scp();
	}
	
	public SpcBuilder setSite(String site){
		scp.setSite(site);
		return this;
	}
	
	public SpcBuilder setPage(String page){
		scp.setPage(page);
		return this;
	}

	public PvStatisDao.Scp getScp() {
		return scp;
	}
	
	
}
