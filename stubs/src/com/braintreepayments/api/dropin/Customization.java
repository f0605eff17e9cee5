// Stand-in for the payment drop-in's Customization (look of the drop-in screen); only the submit
// button text the app sets. Serializable so it can travel as an Intent extra.
package com.braintreepayments.api.dropin;

import java.io.Serializable;

public class Customization implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String submitButtonText;

    private Customization(String submitButtonText) { this.submitButtonText = submitButtonText; }

    public static class CustomizationBuilder {
        private String submitButtonText;

        public CustomizationBuilder submitButtonText(String text) {
            this.submitButtonText = text;
            return this;
        }

        public Customization build() { return new Customization(submitButtonText); }
    }
}
