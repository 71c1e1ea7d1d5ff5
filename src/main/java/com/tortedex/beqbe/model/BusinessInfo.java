/*
 * User extended with business, admin and terms flags plus a credit count, all mapped to JSON. The
 * three flags are Boolean objects and stay null when absent from the input. cpg_credit is a
 * primitive int, so it defaults to 0 instead.
 */
package com.tortedex.beqbe.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class BusinessInfo extends User {
	
	private Boolean isBusiness;
	private Boolean isAdmin;
	private Boolean terms;
	private int cpg_credit;
	
	/**
	 * With the get prefix removed, this getter maps to the JSON property isBusiness, which matches
	 * the field name.
	 */
	public Boolean getIsBusiness() {
		return isBusiness;
	}
	public void setIsBusiness(Boolean isBusiness) {
		this.isBusiness = isBusiness;
	}
	public Boolean getIsAdmin() {
		return isAdmin;
	}
	public void setIsAdmin(Boolean isAdmin) {
		this.isAdmin = isAdmin;
	}
	public Boolean getTerms() {
		return terms;
	}
	public void setTerms(Boolean terms) {
		this.terms = terms;
	}
	public int getCpg_credit() {
		return cpg_credit;
	}
	public void setCpg_credit(int cpg_credit) {
		this.cpg_credit = cpg_credit;
	}
	
	

}
