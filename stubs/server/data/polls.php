<?xml version="1.0" encoding="utf-8"?>
<!-- Sample polls document of the stand-in server (stubs/server/README.md). -->
<POLLS>
  <POLL iservguid="lunch">
    <TEXT>Which lunch should the cafeteria add?</TEXT>
    <OPTION>Tacos</OPTION>
    <OPTION>Pasta</OPTION>
    <OPTION>Salad bar</OPTION>
  </POLL>
</POLLS>
