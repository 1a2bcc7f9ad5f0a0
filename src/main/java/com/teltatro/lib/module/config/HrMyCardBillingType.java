/*
 * Ties each billing channel to a fixed identifier returned by toString; Far, TW and CHT also
 * define limits of 5000, 5000 and 2000.
 */
package com.teltatro.lib.module.config;

public enum HrMyCardBillingType {
	Test {
		public String toString() {
			return "SPS0003961";
		}
	},
	Far {
		public int getLimit() {
			return 5000;
		}

		public String toString() {
			return "SPS0269727";
		}
	},
	TW {
		public int getLimit() {
			return 5000;
		}

		@Override
		public String toString() {
			return "SPS0269722";
		}
	},
	CHT {
		public int getLimit() {
			return 2000;
		}

		public String toString() {
			return "SPS0269719";
		}
	}
}
